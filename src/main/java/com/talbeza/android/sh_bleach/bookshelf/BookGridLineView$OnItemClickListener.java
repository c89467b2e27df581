/*
 * Callback a grid cell uses to hand its contents ID to the row.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public interface BookGridLineView$OnItemClickListener {
    /**
     * アイテムをクリックした時のcontentsIdを渡します。
     * @param contentsId    クリックしたアイテムのcontentsId
     */
    void onItemClick(String contentsId);
}
