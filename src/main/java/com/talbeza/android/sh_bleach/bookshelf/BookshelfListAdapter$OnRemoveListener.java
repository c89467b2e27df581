package com.talbeza.android.sh_bleach.bookshelf;

/**
 * 本棚リスト内の本棚が削除された際に通知を受け取るリスナー。
 */
public interface BookshelfListAdapter$OnRemoveListener {
    /**
     * 本棚リスト内の本棚が削除された際に呼び出されます。
     *
     * @param index 削除された本棚インデックス。
     */
    public void onRemove(int index);
}
