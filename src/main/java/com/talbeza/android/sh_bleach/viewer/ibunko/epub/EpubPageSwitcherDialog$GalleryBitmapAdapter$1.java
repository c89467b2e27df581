/*
 * Drains the dialog's holder queue when run: each holder polled from the ring buffer gets its own
 * TaskLoadBitmap started, and the loop stops at the first null, which poll returns once head meets
 * tail.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.epub;

/**
 * Starts a TaskLoadBitmap for every view holder waiting in the queue.
 */
class EpubPageSwitcherDialog$GalleryBitmapAdapter$1 implements Runnable {
    final EpubPageSwitcherDialog$GalleryBitmapAdapter adapter;

    EpubPageSwitcherDialog$GalleryBitmapAdapter$1(EpubPageSwitcherDialog$GalleryBitmapAdapter adapter) {
        super();
        this.adapter = adapter;
    }
    
    @Override
    public void run() {
        while (true) {
            EpubPageSwitcherDialog$ViewHolder holder = adapter.dialog.holderQueue.poll();
            if (holder == null) {
                break;
            }
            new EpubPageSwitcherDialog$TaskLoadBitmap(adapter.dialog, holder).execute();
        }
    }
}
