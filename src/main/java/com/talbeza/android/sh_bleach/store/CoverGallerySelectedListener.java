/*
 * On every selection change, it marks the gallery as settling and restarts a 450 ms timer that
 * clears the flag; nothing-selected events leave the flag unchanged.
 */
package com.talbeza.android.sh_bleach.store;

import android.view.View;
import android.widget.AdapterView;

class CoverGallerySelectedListener implements AdapterView.OnItemSelectedListener {
    final CoverGalleryView galleryView;
    CoverGallerySelectedListener(CoverGalleryView coverGalleryView) {
        this.galleryView = coverGalleryView;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.galleryView.handler.removeCallbacks(this.galleryView.resetClickRunnable);
        this.galleryView.selectionPending = true;
        // If the post fails, the flag is cleared at once so it cannot stay set.
        if (!this.galleryView.handler.postDelayed(this.galleryView.resetClickRunnable, 450)) {
            this.galleryView.selectionPending = false;
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
