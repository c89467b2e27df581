/*
 * Runnable that moves both the content and side flippers to their next child, but only when no
 * menu is shown or the book is in look-inside mode.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

class ReaderActivity$HideMenuTask implements Runnable {
    final ReaderActivity    activity;

    ReaderActivity$HideMenuTask(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void run() {
        if (!this.activity.isMenuShown() || this.activity.isLookInside) {
            this.activity.contentFlipper.showNext();
            this.activity.sideFlipper.showNext();
        }
    }
}
