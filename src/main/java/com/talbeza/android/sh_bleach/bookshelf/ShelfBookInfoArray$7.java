/*
 * Orders book ids by ShelfUtils series count, largest first: counts 2 and 5 give 5 - 2 = 3, so the
 * count-5 book leads.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;

class ShelfBookInfoArray$7 implements Comparator<String> {
    final ShelfBookInfoArray array;

    ShelfBookInfoArray$7(ShelfBookInfoArray array) {
        this.array = array;
    }

    @Override
    public int compare(String str, String str2) {
        return ShelfUtils.getSeriesCount(str2) - ShelfUtils.getSeriesCount(str);
    }
}
