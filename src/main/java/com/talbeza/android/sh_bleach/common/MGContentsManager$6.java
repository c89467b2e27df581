/*
 * Comparator that orders ContentsInfo objects by the value loadLastOpenDate returns for each
 * contentId, so every comparison does two database loads.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Comparator;

class MGContentsManager$6 implements Comparator {
    final MGContentsManager manager;

    MGContentsManager$6(final MGContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(final Object o, final Object o2) {
        return this.manager.databaseManager.loadLastOpenDate(((ContentsInfo) o).contentId).compareTo(this.manager.databaseManager.loadLastOpenDate(((ContentsInfo) o2).contentId));
    }
}
