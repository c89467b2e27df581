/*
 * Runs a background worker that drains a queue of thumbnail requests. enqueue ignores duplicate
 * page numbers, trims the queue to queueCapacity and puts the new request at the head, and run
 * takes requests from the head, so the newest request is served first. Every queue access is
 * synchronized on the thread object, and both enqueue and requestStop wake the waiting worker with
 * notifyAll. Once requestStop sets the stopped flag, run returns at its next check.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.pdf;

import java.util.ArrayList;

final class PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderThread extends Thread {

  final PdfPageSwitcherDialog$GalleryBitmapAdapter adapter;
  private final ArrayList<PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem> pending =
      new ArrayList<PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem>();
  private volatile boolean stopped = false;
  /**
   * Raised by the adapter as more gallery cells become visible; volatile because another thread
   * writes it.
   */
  volatile int queueCapacity = 5;

  PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderThread(PdfPageSwitcherDialog$GalleryBitmapAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  private synchronized PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem takeNext() {
    while (pending.isEmpty()) {
      // Checked before and after each wait, so a stop request made while the queue is empty
      // returns null instead of waiting again.
      if (stopped) {
        return null;
      }
      try {
        wait();
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (stopped) {
        return null;
      }
    }

    PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem item = pending.get(0);
    pending.remove(item);

    return item;
  }

  public final synchronized void requestStop() {
    stopped = true;
    notifyAll();
  }

  public final synchronized void enqueue(final PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem item, final int layoutMode) {
    for (PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem i : pending) {
      if (i.pageNumber == item.pageNumber) {
        return;
      }
    }

    // Drops the queued item farthest from the selected page.
    if (queueCapacity <= pending.size()) {
      int selectedPageIndex = adapter.dialog.gallery.getSelectedItemPosition();
      int selectedPageNumber = adapter.getPageNumber(selectedPageIndex,
          layoutMode, adapter.dialog.bookInfo.pageDirection);
      PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem nearest = pending.get(0);
      // For example, with selected page 10 and queued pages 9, 14 and 3, the distances are 1, 4
      // and 7, so page 3 is removed; on a tie the earlier entry is kept.
      int diff = Math.abs(nearest.pageNumber - selectedPageNumber);
      for (PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem i : pending) {
        int diff2 = Math.abs(i.pageNumber - selectedPageNumber);
        if (diff2 > diff) {
          diff = diff2;
        } else {
          i = nearest;
        }
        nearest = i;
      }
      pending.remove(nearest);
    }

    // Trimming happens before the insert, so with capacity 5 the queue holds at most 5 entries.
    pending.add(0, item);

    notifyAll();
  }

  public final synchronized boolean isQueueEmpty() {
    return pending.isEmpty();
  }

  @Override
  public final void run() {

    while (true) {
      // Read before blocking, so a deferred request keeps the mode that was in effect when this
      // iteration started.
      final int layoutMode = adapter.dialog.layoutMode;

      final PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem item = takeNext();

      // Also drops a request that was taken just before the stop flag was set.
      if (stopped) {
        return;
      }

      // While switching is not possible, the request is handed to the dialog's handler and
      // re-queued after one second; enqueue then takes this thread's lock from the handler's
      // thread.
      if (!PdfPageSwitcherDialog.canSwitchPage(adapter.dialog)) {
        adapter.dialog.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            enqueue(item, layoutMode);
          }
        }, 1000L);
        continue;
      }
      // Holds the dialog's lock, the same lock the item click handler holds while stopping this
      // thread and moving the page view.
      synchronized (adapter.dialog) {
        PdfPageSwitcherDialog.createThumbnail(adapter.dialog);
      }
    }
  }

  @Override
  public final void start() {
    stopped = false;
    super.start();
  }
}
