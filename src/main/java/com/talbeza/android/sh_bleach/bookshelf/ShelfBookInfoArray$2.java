/*
 * Compares book ids by last open date from BookshelfDB, newest first, by negating compareTo. A
 * book with no date sorts after every dated one, and two missing dates tie, so a caller can break
 * the tie.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;
import java.util.Date;

class ShelfBookInfoArray$2 implements Comparator<String> {
    final ShelfBookInfoArray array;

    ShelfBookInfoArray$2(ShelfBookInfoArray array) {
        this.array = array;
    }

    @Override
    public int compare(String str, String str2) {
        Date lastOpenDate = BookshelfDB.getLastOpenDate(str);
        Date lastOpenDate2 = BookshelfDB.getLastOpenDate(str2);
        if (lastOpenDate == null && lastOpenDate2 == null) {
            return 0;
        }
        if (lastOpenDate == null) {
            return 1;
        }
        if (lastOpenDate2 == null) {
            return -1;
        }
        return lastOpenDate.compareTo(lastOpenDate2) * -1;
    }
}
