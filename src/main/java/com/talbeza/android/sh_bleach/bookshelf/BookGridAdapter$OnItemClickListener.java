package com.talbeza.android.sh_bleach.bookshelf;

/**
 * OnItemClickListenerです。
 */
public interface BookGridAdapter$OnItemClickListener {
    /**
     * アイテムをクリックした時のcontentsIdを渡します。
     * @param contentsId	クリックしたアイテムのcontentsId
     */
    void onItemClick(String contentsId);
}
