/*
 * Supplies BindingInfo rules with no offset: the head page equals direction, the tail page equals
 * totalPages, and forward steps add one to the position. Look-inside offsets round odd positions
 * up to even, and the head and tail checks widen by one page when binding is 1.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;


class MGBindingTypeLeftNone implements MGPageManager.BindingInfo {
    /**
     * The pair 0 and 0, the lowest of the Left checks, which use 0 to 3 with spread 0.
     */
    public static boolean isNoneInitialPosition(int totalPages, int spread) {
        if (0 != totalPages) {
            return false;
        }
        if (spread != 0) {
            return false;
        }
        return true;
    }

    public MGBindingTypeLeftNone() {
        super();
    }

    @Override
    public final boolean isDisablePage(final int totalPages, final int position) {
        return false;
    }

    @Override
    public final int getLogicalPage(final int totalPages, final int binding) {
        // Binding has no effect here: totalPages 10 gives 10 for every binding, unlike LeftBoth.
        return totalPages;
    }

    @Override
    public final int getLogicalHeadPage(int direction) {
        return direction;
    }

    @Override
    public final int getLogicalTailPage(int totalPages) {
        return totalPages;
    }

    @Override
    public final boolean isLogicalTailPage(int totalPages,
                                           int position,
                                           int binding) {
        // With totalPages 10, position 9 is the tail, and position 8 is too when binding is 1.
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
        // Position 0 is the head, and with binding 1 position 1 is as well.
        if(0==position) {
            return true;
        }
        return (binding == 1) && (1 == position);
    }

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
    public final int getNextLogicalPage(final int totalPages,
                                        final int position,
                                        final int binding) {
        return position + 1;
    }

    @Override
    public final int getPreviousLogicalPage(final int totalPages,
                                            final int position,
                                            final int binding) {
        // Adds one, or two when binding is 1 and the position is both a head and a tail. For
        // example, totalPages 2, position 0, binding 1 is a head (0) and a tail (one below 1), so
        // it gives 2, while totalPages 10, position 0 gives 1.
        int ret = position;
        if (1 == binding) {
            if (isLogicalTailPage(totalPages, position, binding)
                    && isLogicalHeadPage(totalPages, position, binding)) {
                ret += 1;
            }
        }
        return ret + 1;
    }

    @Override
    public final int getLookInsideOffset(final int totalPages,
                                         final int position,
                                         final int binding,
                                         final int direction) {
        int ret = position;
        // Rounds odd positions up to the next even number: 5 gives 6, and 4 stays 4.
        if ((position & 1) != 0) {
            ret += 1;
        }
        return ret;
    }

    @Override
    public final int getLookInsideTailPage(final int totalPages,
                                           final int position,
                                           final int binding,
                                           final int direction) {
        return position + 1;
    }

    @Override
    public final int convertLookInsidePage(final int totalPages,
                                           final int position,
                                           final int binding,
                                           final int toDirection,
                                           final int fromDirection) {
        // Shifts by toDirection - 1, so toDirection 1 leaves the position unchanged and 3 adds
        // two.
        return position + toDirection - 1;
    }
}
