/*
 * Request record naming one content page index to decode. getView creates it, and the loader
 * thread queues it, ignoring a second request for an index already queued.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

class PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem {
    final int position;
    final PageSwitcherDialog$GalleryBitmapAdapter adapter;

    public PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem(PageSwitcherDialog$GalleryBitmapAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }
}
