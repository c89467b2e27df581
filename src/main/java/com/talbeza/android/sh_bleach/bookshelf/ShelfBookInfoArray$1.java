/*
 * Orders book ids by last open date, newest first, and calls contentsOrderComparator when the
 * dates are equal or both missing.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;

class ShelfBookInfoArray$1 implements Comparator<String> {
    final ShelfBookInfoArray array;

    ShelfBookInfoArray$1(ShelfBookInfoArray array) {
        this.array = array;
    }

    @Override
    public int compare(String str, String str2) {
        int compare = this.array.lastOpenDateComparator.compare(str, str2);
        return compare == 0 ? this.array.contentsOrderComparator.compare(str, str2) : compare;
    }
}
