package com.talbeza.android.sh_bleach.bookshelf;

/**
 * 編集イベントが発生した際に通知を受け取るリスナー。
 */
public interface BookshelfEditView$OnEditListener {
    /**
     * 編集イベントが発生した際に呼び出されます。
     *
     * @param newShelf   タイトルと説明文が編集された本棚です。
     * @param isOverride 上書きボタンがクリックされた場合にtrueを、名前を付けて保存ボタンがクリックされた場合にfalseを渡します。
     * @return 編集が成功した場合にtrue、失敗した場合にfalseを返します。
     */
    public boolean onEdit(Bookshelf newShelf, boolean isOverride);
}
