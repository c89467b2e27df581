/*
 * Supplies BindingInfo rules in which isLogicalTailPage is the only instance method whose result
 * depends on its arguments. Every other method returns a fixed 0, 1 or false, including a head
 * page of 0 and a tail page of 1.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;


class MGBindingTypeRightBack implements MGPageManager.BindingInfo {

    /**
     * Matches totalPages 2 with spread 1, where LeftBack's check takes spread 0.
     */
    public static boolean isBackFinalPosition(int totalPages, int spread) {
        if (2 != totalPages) {
            return false;
        }
        if (1 != spread) {
            return false;
        }
        return true;
    }


    public MGBindingTypeRightBack() {

    }

    @Override
    public final boolean isDisablePage(int totalPages, int position) {
        return false;
    }

    @Override
    public final int getLogicalPage(int totalPages, int binding) {
        // Returns 0 for any count, whereas RightBoth and RightFront derive it from totalPages.
        return 0;
    }

    @Override
    public final int getLogicalHeadPage(int direction) {
        // The head page is 0 whatever direction is passed, unlike LeftBack, which returns
        // direction - 2.
        return 0;

    }

    @Override
    public final int getLogicalTailPage(int totalPages) {
        // The tail page is 1 regardless of totalPages.
        return 1;
    }

    @Override
    public final boolean isLogicalTailPage(int totalPages,
                                           int position,
                                           int binding) {
        // Position 1 is the tail for any count, and with binding 1 position 0 is too; totalPages
        // is ignored.
        if(1==position) {
            return true;
        }
        return (binding == 1) && (0 == position);
    }

    @Override
    public final boolean isLogicalHeadPage(int totalPages,
                                           int position,
                                           int binding) {
        // No position counts as a logical head in this binding case.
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
