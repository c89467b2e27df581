/*
 * Supplies BindingInfo page rules where most answers are fixed. Among the instance methods, only
 * getLogicalHeadPage, getLogicalTailPage and isLogicalTailPage depend on their arguments; the rest
 * return 0 or false.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;


class MGBindingTypeLeftFront implements MGPageManager.BindingInfo {

    /**
     * Matches the pair 1 and 0, where RightFront's check takes 1 with spread 1.
     */
    public static boolean isFrontInitialPosition(int totalPages, int spread) {
        if (1 != totalPages) {
            return false;
        }
        if (spread != 0) {
            return false;
        }
        return true;
    }

    public MGBindingTypeLeftFront() {

    }

    @Override
    public final boolean isDisablePage(int totalPages, int position) {
        return false;
    }

    @Override
    public final int getLogicalPage(int totalPages, int binding) {
        // Returns 0 for any count or binding, unlike RightFront, which derives it from totalPages.
        return 0;
    }

    @Override
    public final int getLogicalHeadPage(int direction) {
        // Offset by one, so direction 5 gives head page 4.
        return direction - 1;
    }

    @Override
    public final int getLogicalTailPage(int totalPages) {
        // The last index for the count: totalPages 10 gives 9.
        return totalPages - 1;
    }

    @Override
    public final boolean isLogicalTailPage(int totalPages,
                                           int position,
                                           int binding) {
        // With totalPages 10, position 9 is the tail, and position 8 also counts when binding is
        // 1. Here the extra binding-1 tail lies below the main one; in LeftBack it lies above.
        int ret = totalPages - 1;
        if(ret==position) {
            return true;
        }
        return (binding == 1) && (ret-1 == position);
    }

    @Override
    public final boolean isLogicalHeadPage(int totalPages,
                                           int position,
                                           int binding) {
        // No position is treated as a logical head in this case.
        return false;
    }

    /**
     * From here to the end, each method ignores its arguments and returns 0, or false for
     * isDisabledLookInsidePage.
     */
    @Override
    public final int getLookInsideDummyType(int totalPages,
                                            int position,
                                            int binding,
                                            int direction) {

        return 0;
    }

    @Override
    public final boolean isDisabledLookInsidePage(int totalPages,
                                                  int position,
                                                  int binding) {
        return false;
    }

    @Override
    public final int getNextLogicalPage(int totalPages,
                                        int position,
                                        int binding) {

        return 0;
    }

    @Override
    public final int getPreviousLogicalPage(int totalPages,
                                            int position,
                                            int binding) {

        return 0;
    }

    @Override
    public final int getLookInsideOffset(int totalPages,
                                         int position,
                                         int binding,
                                         int direction) {
        return 0;
    }

    @Override
    public final int getLookInsideTailPage(int totalPages,
                                           int position,
                                           int binding,
                                           int direction) {
        return 0;
    }

    @Override
    public final int convertLookInsidePage(int totalPages,
                                           int position,
                                           int binding,
                                           int toDirection,
                                           int fromDirection) {

        return 0;
    }
}
