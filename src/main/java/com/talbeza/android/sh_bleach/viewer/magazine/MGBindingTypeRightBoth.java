/*
 * Shares LeftBoth's disabled pages and logical counts, but counts positions back from the end:
 * getNextLogicalPage and getLookInsideTailPage start from totalPages minus position.
 * isLogicalTailPage accepts 1, and isLogicalHeadPage the last index. The look-inside checks swap
 * which binding value disables which end and test binding before direction. getPreviousLogicalPage
 * gives the same result as getNextLogicalPage.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;


class MGBindingTypeRightBoth implements MGPageManager.BindingInfo {

    /**
     * Matches 3 with spread 1, where LeftBoth's check takes spread 0.
     */
    public static boolean isBothFinalPosition(int totalPages, int spread) {
        if (3 != totalPages) {
            return false;
        }
        if (1 != spread) {
            return false;
        }
        return true;
    }
    public MGBindingTypeRightBoth() {
        super();

    }

    @Override
    public final boolean isDisablePage(final int totalPages, final int position) {
        if ((0 == position) || (totalPages == position)) {
            return true;
        }
        return false;
    }

    @Override
    public final int getLogicalPage(final int totalPages, final int binding) {
        int pages = totalPages;
        if (1 == binding) {
            pages -= 1;
        } else if (2 == binding) {
            pages -= 1;
        } else if (3 == binding) {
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
        // The tail page is 1 for any count, while the head page is derived from direction.
        return 1;
    }

    @Override
    public final boolean isLogicalTailPage(int totalPages,
                                           int position,
                                           int binding) {

        if(1==position) {
            return true;
        }
        return (binding == 1) && (0 == position);
    }

    @Override
    public final boolean isLogicalHeadPage(final int totalPages,
                                           final int position,
                                           final int binding) {
        // The head sits at the last index, and with binding 1 also one below it: totalPages 10
        // gives 9, plus 8 for binding 1.
        int ret = totalPages - 1;
        if(ret == position) {
            return true;
        }
        return (binding == 1) && (position == ret - 1);
    }

    @Override
    public final int getLookInsideDummyType(final int totalPages,
                                            final int position,
                                            final int binding,
                                            final int direction) {
        // Binding equal to totalPages - 1 is tested before direction 2, the reverse of LeftBoth.
        // Odd positions give 1 here but 2 under the direction test; even positions give 3 under
        // both.
        if ((totalPages - 1) == binding) {

            if (1 == (position & 1)) {
                return 1;
            }
            return 3;
        }

        if (2 == direction) {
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
        // Binding 1 disables totalPages + 1 and binding 2 disables position 0, the reverse of
        // LeftBoth. Binding 3 disables both ends.
        if (1 == binding) {
            if ((totalPages + 1) == position) {
                return true;
            }
        } else if (2 == binding) {
            if (0 == position) {
                return true;
            }
        } else if (3 == binding) {
            if (totalPages + 2 == position) {
                return true;
            }
            if (0 == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getNextLogicalPage(final int totalPages,
                                        final int position,
                                        final int binding) {
        // Counts back from the end: totalPages 10 maps position 3 to 6. With binding 1, a disabled
        // position drops one more, so 0 gives 8 and 10 gives -2.
        int ret = totalPages -1 - position;
        if (1 == binding) {
            if (isDisablePage(totalPages, position)) {
                ret -= 1;
            }
        }
        return ret;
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

        // Both branches round the same way, so the test order does not change the result: position
        // 4 or 5 gives 6.
        int ret = position;
        if (totalPages - 1 == binding) {
            if (0 == (position & 1)) {
                ret += 2;
            } else {
                ret += 1;
            }
        } else if (2 == direction) {
            if (0 == (position & 1)) {
                ret += 2;
            } else {
                ret += 1;
            }
        }
        return ret;
    }

    @Override
    public final int getLookInsideTailPage(final int totalPages,
                                           final int position,
                                           final int binding,
                                           final int direction) {
        // Starts from the pages left after position: totalPages 10 and position 4 give 6, and
        // direction 1 lowers that to 5.
        int ret = totalPages - position;
        if (1 == direction) {
            ret -= 1;
        } else if (2 == direction) {
            if (1 == binding) {
                ret -= 1;
            }
        } else if (3 == direction) {
            // With binding 1, direction (3 here) is passed as the binding argument, so position 0
            // or totalPages + 2 loses one. Every direction-3 case then loses one more.
            if (1 == binding) {
                if (isDisabledLookInsidePage(totalPages,
                                             position,
                                             direction) == true) {
                    ret -= 1;
                }
            }
            ret -= 1;
        } else {
            // For other directions, only binding 1 at position totalPages - 2 loses one.
            if (1 == binding) {
                if (totalPages - 2 == position) {
                    ret -= 1;
                }
            }
        }
        return ret;
    }

    @Override
    public final int convertLookInsidePage(final int totalPages,
                                           final int position,
                                           int binding,
                                           final int toDirection,
                                           final int fromDirection) {
        // The binding parameter is reused as the result. fromDirection 1 or 3 adds one and 2
        // subtracts one, then the pages after position are removed. For example, binding 5,
        // totalPages 10, position 8, fromDirection 1 gives 6 - 2 = 4.
        if (1 == fromDirection) {
            binding += 1;
        } else if (3 == fromDirection) {
            binding += 1;
        } else if (2 == fromDirection) {
            binding -= 1;
        }
        binding -= (totalPages - position);
        return binding;
    }
}
