/*
 * Supplies BindingInfo rules where only position totalPages is disabled, the logical tail page is
 * 0 and isLogicalHeadPage accepts the last index. Next and previous pages both count back from
 * totalPages, giving the same result. Look-inside offsets and tail pages are computed from parity,
 * binding and direction.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;


class MGBindingTypeRightFront implements MGPageManager.BindingInfo {

    /**
     * Matches 1 with spread 1, where LeftFront's check takes spread 0.
     */
    public static boolean isFrontFinalPosition(int totalPages, int spread) {
        if (1 != totalPages) {
            return false;
        }
        if (1 != spread) {
            return false;
        }
        return true;
    }

    public MGBindingTypeRightFront() {

    }

    @Override
    public final boolean isDisablePage(int totalPages, int position) {
        if(totalPages == position) {
            return true;
        }
        return false;
    }

    @Override
    public final int getLogicalPage(int totalPages, int binding) {
        // Binding 1 removes one page: totalPages 10 gives 9, and any other binding gives 10.
        int ret = totalPages;
        if (1 == binding) {
            ret -= 1;
        }
        return ret;
    }

    @Override
    public final int getLogicalHeadPage(int direction) {
        return direction - 1;
    }

    @Override
    public final int getLogicalTailPage(int totalPages) {
        return 0;
    }

    @Override
    public final boolean isLogicalTailPage(int totalPages,
                                           int position,
                                           int binding) {
        // Position 0 is the tail, and with binding 1 position 1 is too.
        if(0 == position) {
            return true;
        }
        return (binding == 1) && (1 == position);
    }

    @Override
    public final boolean isLogicalHeadPage(int totalPages,
                                           int position,
                                           int binding) {
        // The last index is the head: totalPages 10 gives 9, plus 8 when binding is 1.
        int ret = totalPages - 1;
        if(ret==position) {
            return true;
        }
        return (binding == 1) && (ret-1 == position);
    }

    @Override
    public final int getLookInsideDummyType(int totalPages,
                                            int position,
                                            int binding,
                                            int direction) {
        // Gives 1 only when binding equals totalPages - 1, whatever the position and direction.
        if ((totalPages - 1) == binding) {
            return 1;
        }
        return 0;
    }

    @Override
    public final boolean isDisabledLookInsidePage(int totalPages,
                                                  int position,
                                                  int binding) {
        // Only binding 1 disables a position, and only the one past totalPages by one.
        if(binding == 1) {
            if(position == totalPages + 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getNextLogicalPage(int totalPages,
                                        int position,
                                        int binding) {
        // Counts back from the end: totalPages 10 maps position 2 to 7. With binding 1, position
        // 10 is disabled and gives -2.
        int ret = totalPages - 1 -position ;
        if (1 == binding) {
            if (isDisablePage(totalPages, position)) {
                ret -= 1;
            }
        }
        return ret;
    }

    @Override
    public final int getPreviousLogicalPage(int totalPages,
                                            int position,
                                            int binding) {
        return getNextLogicalPage(totalPages, position, binding);
    }

    @Override
    public final int getLookInsideOffset(int totalPages,
                                         int position,
                                         int binding,
                                         int direction) {

        // When binding equals totalPages - 1, the result is the next even number above position,
        // so 4 and 5 both give 6. Otherwise odd positions round up and even ones stay, so 4 stays
        // 4.
        int ret = position;
        if (binding == totalPages-1) {
            if (0 == (position & 1)) {
                ret += 2;
            } else {
                ret += 1;
            }
        } else if ((position & 1) != 0) {
            ret += 1;
        }
        return ret;
    }

    @Override
    public final int getLookInsideTailPage(int totalPages,
                                           int position,
                                           int binding,
                                           int direction) {
        // The pages left after position, one fewer for direction 1: totalPages 10 and position 4
        // give 6, or 5 for direction 1.
        int ret = totalPages - position;
        if (1 == direction) {
            ret -= 1;
        }
        return ret;
    }

    @Override
    public final int convertLookInsidePage(int totalPages,
                                           int position,
                                           int binding,
                                           int toDirection,
                                           int fromDirection) {
        // Binding is reused as the result: fromDirection 1 adds one, then totalPages - position is
        // removed. For example, binding 5, totalPages 10, position 8 gives 4 from direction 1 and
        // 3 otherwise.
        if (1 == fromDirection) {
            binding += 1;
        }
        binding -= (totalPages - position);
        return binding;
    }
}
