/*
 * Supplies MGPageManager.BindingInfo page rules where most answers are fixed. Among the instance
 * methods, only getLogicalHeadPage, getLogicalTailPage and isLogicalTailPage depend on their
 * arguments; the rest return 0 or false.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;


class MGBindingTypeLeftBack implements MGPageManager.BindingInfo {

    /**
     * Matches the pair 2 and 0. The other binding classes use the same shape of check, differing
     * only in that number and in spread 0 or 1.
     */
    public static boolean isBackInitialPosition(int totalPages, int spread) {
        if (2 != totalPages) {
            return false;
        }
        if (spread != 0) {
            return false;
        }
        return true;
    }

    public MGBindingTypeLeftBack() {

    }

    @Override
    public final boolean isDisablePage(int totalPages, int position) {
        return false;
    }

    @Override
    public final int getLogicalPage(int totalPages, int binding) {
        // Always 0 here, while LeftBoth subtracts from totalPages according to binding.
        return 0;
    }

    @Override
    public final int getLogicalHeadPage(int direction) {
        // Offset by two, so direction 5 gives head page 3; LeftFront offsets by one for the same
        // input.
        return direction - 2;
    }

    @Override
    public final int getLogicalTailPage(int totalPages) {
        // The tail sits two below the count: totalPages 10 gives 8.
        return totalPages - 2;
    }

    @Override
    public final boolean isLogicalTailPage(int totalPages,
                                           int position,
                                           int binding) {
        // With totalPages 10, position 8 is the tail for every binding, and position 9 is also the
        // tail when binding is 1.
        int ret = totalPages - 2;
        if(ret==position) {
            return true;
        }
        return (binding == 1) && (ret+1 == position);
    }

    @Override
    public final boolean isLogicalHeadPage(int totalPages,
                                           int position,
                                           int binding) {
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
