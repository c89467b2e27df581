/*
 * Supplies BindingInfo rules where page 0 and page totalPages are disabled, so logical counts
 * shrink by one or two depending on binding. Head and tail checks, look-inside dummy types,
 * offsets and conversions come from position parity, binding and direction. getNextLogicalPage
 * skips a disabled page only when binding is 1, and getPreviousLogicalPage gives the same result
 * by delegation.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;


class MGBindingTypeLeftBoth implements MGPageManager.BindingInfo {

    public static boolean isBothInitialPosition(int totalPages, int spread) {
        if (3 != totalPages) {
            return false;
        }
        if (spread != 0) {
            return false;
        }
        return true;
    }

    public MGBindingTypeLeftBoth() {
        super();
    }

    @Override
    public final boolean isDisablePage(final int totalPages, final int position) {
        // With totalPages 10, positions 0 and 10 are disabled and 1 through 9 are not.
        if ((0 == position) || (totalPages == position)) {
            return true;
        }
        return false;
    }

    @Override
    public final int getLogicalPage(final int totalPages, final int binding) {
        // Binding 1 or 2 removes one page and binding 3 removes two, so totalPages 10 gives 9, 9
        // or 8; other bindings keep 10.
        int pages = totalPages;
        if(1 == binding){
            pages -= 1;
        }else if(2 == binding){
            pages -= 1;
        }else if(3 == binding){
            pages -= 2;
        }
        return pages;
    }

    @Override
    public final int getLogicalHeadPage(int direction) {
        return direction - 2;
    }

    @Override
    public final int getLogicalTailPage(int totalPages) {
        return totalPages - 2;
    }

    @Override
    public final boolean isLogicalTailPage(int totalPages,
                                           int position,
                                           int binding) {
        int ret = totalPages - 2;
        if(ret==position) {
            return true;
        }
        return (binding == 1) && (ret+1 == position);
    }

    @Override
    public final boolean isLogicalHeadPage(final int totalPages,
                                           final int position,
                                           final int binding) {
        // Position 1 is the head, and with binding 1 position 0 is accepted too.
        if(1 == position) {
            return true;
        }
        return (binding == 1) && (0 == position);
    }

    @Override
    public final int getLookInsideDummyType(final int totalPages,
                                            final int position,
                                            final int binding,
                                            final int direction) {
        // Direction 2 is tested first: odd positions give 1 and even positions give 3. Otherwise,
        // when binding equals totalPages - 1, odd gives 2 and even gives 3. Everything else gives
        // 0.
        if (2 == direction) {
            if (1 == (position & 1)) {
                return 1;
            }
            return 3;
        }

        if ((totalPages - 1) == binding) {
            if (1 == (position & 1)) {
                return 2;
            }
            return 3;
        }
        return 0;
    }

    @Override
    public final boolean isDisabledLookInsidePage(final int totalPages,
                                                  final int position,
                                                  final int binding) {
        // Binding 1 disables position 0, binding 2 disables totalPages + 1, and binding 3 disables
        // both. Other bindings disable none.
        if(binding == 1){
            if (0 == position) {
                return true;
            }
        }else if(binding == 2){
            if (totalPages + 1 == position) {
                return true;
            }
        }else if(binding == 3){
            if (0 == position) {
                return true;
            }
            if (totalPages + 2 == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getNextLogicalPage(final int totalPages,
                                        final int position,
                                        final int binding) {
        // A disabled position advances only with binding 1: totalPages 10 maps 0 to 1 and 10 to
        // 11, while 5 stays 5.
        int r = position;
        if (1 == binding) {
            if (isDisablePage(totalPages, r)) {
                r += 1;
            }
        }
        return r;
    }

    @Override
    public final int getPreviousLogicalPage(final int totalPages,
                                            final int position,
                                            final int binding) {
        return getNextLogicalPage(totalPages, position, binding);
    }

    @Override
    public final int getLookInsideOffset(final int totalPages,
                                         final int position,
                                         final int binding,
                                         final int direction) {

        // When direction is 2 or binding equals totalPages - 1, the result is the next even number
        // above position, so 4 and 5 both give 6. Otherwise position is unchanged.
        int ret = position;
        if (2 == direction) {
            if (0 == (position & 1)) {
                ret += 2;
            } else {
                ret += 1;
            }
        } else if (totalPages - 1 == binding) {
            if (0 == (position & 1)) {
                ret += 2;
            } else {
                ret += 1;
            }
        }
        return ret;
    }

    @Override
    public final int getLookInsideTailPage(int totalPages,
                                           int position,
                                           final int binding,
                                           final int direction) {
        // Direction 1 adds one only with binding 1; direction 2 always adds one.
        if (1 == direction) {
            if (1 == binding) {
                position += 1;
            }
        } else if (2 == direction) {
            position += 1;
        } else if (3 == direction) {
            // With binding 1, direction (3 here) is passed as the binding argument, so the
            // binding-3 rule applies and position 0 or totalPages + 2 gains one.
            if (binding == 1) {
                if (isDisabledLookInsidePage(totalPages,
                                             position,
                                             direction) == true) {
                    position += 1;
                }
            }
        } else {
            // Other directions add one, and one more with binding 1 unless position is 0: with
            // binding 1, 4 becomes 6 and 0 becomes 1.
            if (binding == 1) {
                if (0 != position) {
                    position += 1;
                }
            }
            position += 1;
        }
        return position;
    }

    @Override
    public final int convertLookInsidePage(final int totalPages,
                                           int position,
                                           final int binding,
                                           final int toDirection,
                                           final int fromDirection) {
        // fromDirection 1 leaves position as is. fromDirection 3 adds toDirection - 2, and any
        // other adds toDirection - 1. So position 4 with toDirection 2 gives 4 from direction 3
        // and 5 from direction 2.
        if (1 != fromDirection) {
            if (3 == fromDirection) {
                position += toDirection - 2;
            } else {
                position += toDirection - 1;
            }
        }
        return position;
    }
}
