/*
 * Posted 450 ms after the last selection change; it clears selectionPending so taps reach the
 * touch listener again.
 */
package com.talbeza.android.sh_bleach.store;

class CoverGalleryResetRunnable implements Runnable {
    final CoverGalleryView galleryView;
    CoverGalleryResetRunnable(CoverGalleryView coverGalleryView) {
        this.galleryView = coverGalleryView;
    }

    public void run() {
        this.galleryView.selectionPending = false;
    }
}
