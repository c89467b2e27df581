/*
 * Lists the shelf sort orders. indexOf and fromIndex convert between a sort and its declaration
 * position, so moving or inserting a constant changes the int each sort maps to.
 */
package com.talbeza.android.sh_bleach.bookshelf;

/**
 * 本棚のソートの種別。
 * 順序が重要。
 */
public enum Bookshelf$SortType {
    NONE,
    LAST_OPEN_DATE,
    PURCHASED_DATE,
    SERIES,
    GENRE,
    SERIES_SHELF_SORT_CODE,
    SERIES_SHELF_TITLE_HURIGANA;

    /**
     * 指定したソート種別のindexを取得する。
     */
    public static int indexOf(Bookshelf$SortType type) {
        int idx = 0;
        for (Bookshelf$SortType t : Bookshelf$SortType.values()) {
            if (type.equals(t)) {
                return idx;
            }
            idx++;
        }
        return 0;
    }

    /**
     * 指定したindexのソート種別を取得する。
     */
    public static Bookshelf$SortType fromIndex(int index) {
        Bookshelf$SortType[] values = Bookshelf$SortType.values();
        // fromIndex(3) gives SERIES, and any index below 0 or above 6 gives NONE.
        if (index >= 0 && values.length > index) {
            return values[index];
        }
        return NONE;
    }
}
