/*
 * Orders book ids by group name, where a missing name counts as an empty string and so sorts
 * first. Within a group, series index goes descending: indexes 1 and 3 give 3 - 1 = 2, placing
 * index 3 first.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;

class ShelfBookInfoArray$6 implements Comparator {
    final ShelfBookInfoArray array;

    ShelfBookInfoArray$6(ShelfBookInfoArray array) {
        this.array = array;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        String groupName = BookshelfDB.getGroupName((String) obj);
        String groupName2 = BookshelfDB.getGroupName((String) obj2);
        int compareTo = (groupName == null ? "" : groupName).compareTo(groupName2 == null ? "" : groupName2);
        if (compareTo == 0) {
            int seriesIndex = BookshelfDB.getSeriesIndex((String) obj);
            compareTo = BookshelfDB.getSeriesIndex((String) obj2) - seriesIndex;
        }
        return compareTo;
    }
}
