package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.PageProgressionDirection;

/**
 * Side of a page on the screen.
 */
public enum PhysicalPageSide {
    LEFT,
    RIGHT,
    SPREAD;

    /**
     * The logical side this physical side has under the progression direction: left to right, the
     * left page comes first (VERSO); right to left, the right page does.
     */
    public final LogicalPageSide toLogical(PageProgressionDirection direction) {
        switch (this) {
        case SPREAD:
            return LogicalPageSide.SPREAD;
        case LEFT:
            return direction == PageProgressionDirection.RIGHT_TO_LEFT ? LogicalPageSide.RECTO : LogicalPageSide.VERSO;
        case RIGHT:
            return direction == PageProgressionDirection.RIGHT_TO_LEFT ? LogicalPageSide.VERSO : LogicalPageSide.RECTO;
        default:
            throw new AssertionError();
        }
    }

    /** The other side; SPREAD stays SPREAD. */
    public final PhysicalPageSide opposite() {
        switch (this) {
        case LEFT:
            return RIGHT;
        case RIGHT:
            return LEFT;
        default:
            return SPREAD;
        }
    }

    /**
     * The physical side of a logical side under the progression direction; the inverse of
     * toLogical.
     */
    public static PhysicalPageSide fromLogical(LogicalPageSide side, PageProgressionDirection direction) {
        boolean rtl = direction == PageProgressionDirection.RIGHT_TO_LEFT;
        switch (side) {
        case SPREAD:
            return SPREAD;
        case VERSO:
            return rtl ? RIGHT : LEFT;
        case RECTO:
            return rtl ? LEFT : RIGHT;
        default:
            throw new AssertionError();
        }
    }
}
