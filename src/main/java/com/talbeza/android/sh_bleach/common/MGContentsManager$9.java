/*
 * Listener adapter that hands each status change, a string and the new contents status, straight
 * to the manager's notifyStatusChanged.
 */
package com.talbeza.android.sh_bleach.common;

class MGContentsManager$9 implements MGContentsManager$OnContentsStatusChangedListener {
    final MGContentsManager manager;

    MGContentsManager$9(final MGContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStatusChanged(final String s, final ContentsListStatus.ContentsStatus contentsListStatus$ContentsStatus) {
        this.manager.notifyStatusChanged(s, contentsListStatus$ContentsStatus);
    }
}
