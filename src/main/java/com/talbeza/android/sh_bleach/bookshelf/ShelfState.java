/*
 * Holds static, process-wide shelf state: a generating flag read and written under the class lock,
 * and a shelf type that starts as NONE and is accessed without synchronization.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public class ShelfState {
    private static boolean generating = false;
    private static Bookshelf$ShelfType shelfType = Bookshelf$ShelfType.NONE;

    private ShelfState() {
    }

    public static void setShelfType(Bookshelf$ShelfType type) {
        shelfType = type;
    }

    public static synchronized void setGenerating(boolean generating) {
        ShelfState.generating = generating;
    }

    public static synchronized boolean isGenerating() {
        return generating;
    }

    public static Bookshelf$ShelfType getShelfType() {
        return shelfType;
    }
}
