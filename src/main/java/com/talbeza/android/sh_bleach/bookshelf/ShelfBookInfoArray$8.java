/*
 * Orders book ids by the string ShelfUtils.getSeriesTailPart returns, using String.compareTo. A
 * null tail becomes the empty string, so those books come before any with a non-empty tail.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;

class ShelfBookInfoArray$8 implements Comparator<String> {
    final ShelfBookInfoArray array;

    ShelfBookInfoArray$8(ShelfBookInfoArray array) {
        this.array = array;
    }

    @Override
    public int compare(String str, String str2) {
        String seriesTailPart = ShelfUtils.getSeriesTailPart(str);
        String str3 = "";
        if (seriesTailPart == null) {
            seriesTailPart = str3;
        }
        String seriesTailPart2 = ShelfUtils.getSeriesTailPart(str2);
        if (seriesTailPart2 != null) {
            str3 = seriesTailPart2;
        }
        return seriesTailPart.compareTo(str3);
    }
}
