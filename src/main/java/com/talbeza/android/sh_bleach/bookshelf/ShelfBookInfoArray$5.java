/*
 * Orders book ids by passing each id's contents item from BookshelfDB to the shared
 * ORDER_COMPARATOR, so that comparator alone decides the order.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.Comparator;

class ShelfBookInfoArray$5 implements Comparator<String> {
    final ShelfBookInfoArray array;

    ShelfBookInfoArray$5(ShelfBookInfoArray array) {
        this.array = array;
    }

    @Override
    public int compare(String str, String str2) {
        return MGOnlineContentsListItem.ORDER_COMPARATOR.compare(BookshelfDB.getContentsItem(str), BookshelfDB.getContentsItem(str2));
    }
}
