/*
 * Numbers shelf kinds by their declaration position. indexOf and fromIndex turn a kind into an int
 * and back, and NONE is the fallback for any index outside 0..4.
 */
package com.talbeza.android.sh_bleach.bookshelf;

/**
 * 本棚の種別。
 * すべての本棚、マイ本棚、あらすじ本棚用。
 */
public enum Bookshelf$ShelfType {
    NONE, ALL_SHELF, MY_SHELF, SERIES_SHELF, EACH_SERIES_SHELF;

    /**
     * 指定した本棚種別のindexを取得する。
     */
    public static int indexOf(Bookshelf$ShelfType type) {
        int idx = 0;
        for (Bookshelf$ShelfType t : Bookshelf$ShelfType.values()) {
            // A null type throws NullPointerException here.
            if (type.equals(t)) {
                return idx;
            }
            idx++;
        }
        return 0;
    }

    /**
     * 指定したindexの本棚種別を取得する。
     */
    public static Bookshelf$ShelfType fromIndex(int index) {
        Bookshelf$ShelfType[] values = Bookshelf$ShelfType.values();
        // fromIndex(2) gives MY_SHELF, while fromIndex(5) or fromIndex(-1) give NONE.
        if (index >= 0 && values.length > index) {
            return values[index];
        }
        return NONE;
    }
}
