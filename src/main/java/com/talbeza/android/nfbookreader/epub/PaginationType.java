package com.talbeza.android.nfbookreader.epub;

/**
 * How a renderer lays a document out in pages: not at all, in pages that follow each other from
 * right to left (vertical writing), or from top to bottom (horizontal writing).
 */
public enum PaginationType {
    NONE,
    RIGHT_TO_LEFT,
    TOP_TO_BOTTOM;

    /** NONE when not paged; otherwise TOP_TO_BOTTOM for horizontal writing and RIGHT_TO_LEFT for vertical. */
    public static PaginationType of(boolean paged, boolean horizontal) {
        if (!paged) {
            return NONE;
        }
        return horizontal ? TOP_TO_BOTTOM : RIGHT_TO_LEFT;
    }
}
