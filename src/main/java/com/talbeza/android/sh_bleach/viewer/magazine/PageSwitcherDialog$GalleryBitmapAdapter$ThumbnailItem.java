/*
 * Immutable record pairing a decoded thumbnail bitmap with its content page index. The loader
 * thread creates one for each decode, and the adapter caches it for lookup by index.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.graphics.Bitmap;

class PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem {
    final Bitmap bitmap;
    final int position;
    final PageSwitcherDialog$GalleryBitmapAdapter adapter;

    public PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem(PageSwitcherDialog$GalleryBitmapAdapter adapter, int position, Bitmap bitmap) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.bitmap = bitmap;
    }
}
