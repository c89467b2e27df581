/*
 * Comparator that orders String values with compareToIgnoreCase, so "abc" and "ABC" compare as
 * equal.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Comparator;

public class MGContentsManager$8 implements Comparator {
    final MGContentsManager manager;

    public MGContentsManager$8(final MGContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(final Object o, final Object o2) {
        return ((String) o).compareToIgnoreCase((String)o2);
    }
}
