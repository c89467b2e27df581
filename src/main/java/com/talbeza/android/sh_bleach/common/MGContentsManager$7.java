/*
 * Comparator that orders ContentsInfo entries by lastUpdate, but places the entry whose contentId
 * equals cid after all the others.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Comparator;

class MGContentsManager$7 implements Comparator {
    final String               cid;
    final MGContentsManager manager;

    MGContentsManager$7(final MGContentsManager manager, final String cid) {
        this.manager = manager;
        this.cid = cid;
    }

    @Override
    public int compare(final Object o, final Object o2) {
        final ContentsInfo contentsInfo = (ContentsInfo) o;
        final ContentsInfo contentsInfo2 = (ContentsInfo) o2;
        // Both arguments are checked against cid.
        final boolean first = this.cid != null && this.cid.equals(contentsInfo.contentId);
        final boolean second = this.cid != null && this.cid.equals(contentsInfo2.contentId);
        // Example: if o matches cid and o2 does not, 1 is returned, so o sorts later. A null cid
        // matches nothing, which leaves plain lastUpdate order.
        if (first != second) {
            return first ? 1 : -1;
        }
        return contentsInfo.lastUpdate.compareTo(contentsInfo2.lastUpdate);
    }
}
