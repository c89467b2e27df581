/*
 * Posted by the adapter's debounced notifyDataSetChanged; it calls the plain BaseAdapter
 * notification, so it does not repost itself.
 */
package com.talbeza.android.sh_bleach.store;

class CoverGalleryAdapterRefreshRunnable implements Runnable {
    final CoverGalleryAdapter adapter;
    CoverGalleryAdapterRefreshRunnable(CoverGalleryAdapter coverGalleryAdapter) {
        this.adapter = coverGalleryAdapter;
    }

    public void run() {
        this.adapter.notifyBaseDataSetChanged();
    }
}
