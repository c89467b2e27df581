/*
 * Adds genre, series, shelf-order and other shelf fields to BookInfo.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.ibunko.BookInfo;

public class ShelfBookInfo extends BookInfo {
    String genre;
    String titleHurigana;
    String seriesName2;
    int shelfOrder;
    String seriesTagName;
}
