/*
 * Uses purchasedDateComparator first and calls contentsOrderComparator only when it returns zero,
 * which also covers two books with no purchase date.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;

/**
 * Newest purchase date first. Ties fall back to contents order.
 */
class ShelfBookInfoArray$3 implements Comparator<String> {
    final ShelfBookInfoArray array;

    ShelfBookInfoArray$3(ShelfBookInfoArray array) {
        this.array = array;
    }

    @Override
    public int compare(String str, String str2) {
        int compare = this.array.purchasedDateComparator.compare(str, str2);
        return compare == 0 ? this.array.contentsOrderComparator.compare(str, str2) : compare;
    }
}
