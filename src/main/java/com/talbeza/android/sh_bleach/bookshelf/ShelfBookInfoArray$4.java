package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;
import java.util.Date;

/**
 * Compares purchase dates, newest first. A null date sorts after every dated book, and two nulls
 * tie.
 */
class ShelfBookInfoArray$4 implements Comparator<String> {
    final ShelfBookInfoArray array;

    ShelfBookInfoArray$4(ShelfBookInfoArray array) {
        this.array = array;
    }

    @Override
    public int compare(String str, String str2) {
        Date publishDate = BookshelfDB.getPurchasedDate(str);
        Date publishDate2 = BookshelfDB.getPurchasedDate(str2);
        if (publishDate == null && publishDate2 == null) {
            return 0;
        }
        if (publishDate == null) {
            return 1;
        }
        if (publishDate2 == null) {
            return -1;
        }
        return publishDate.compareTo(publishDate2) * -1;
    }
}
