package com.talbeza.android.sh_bleach.bookshelf;

import java.util.Comparator;

/**
 * A comparator which sorts Cids by the tail part of their tag.
 * A missing tail is treated as an empty string.
 */

class TagTailComparator implements Comparator {
    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        String lTail = ShelfUtils.getSeriesTailPart((String) lhs);
        String rTail = ShelfUtils.getSeriesTailPart((String) rhs);
        if (lTail == null) {
            lTail = "";
        }
        if (rTail == null) {
            rTail = "";
        }
        // Lexicographic and case-sensitive by UTF-16 code unit. A null tail compares equal to an
        // empty tail and sorts before any non-empty tail.
        return lTail.compareTo(rTail);
    }
}
