package com.talbeza.android.nfbookreader;

/**
 * Screen direction; horizontal is true for LEFT and RIGHT.
 */
public enum PhysicalDirection {
    LEFT(true),
    RIGHT(true),
    UP(false),
    DOWN(false);

    public final boolean horizontal;

    PhysicalDirection(boolean horizontal) {
        this.horizontal = horizontal;
    }
}
