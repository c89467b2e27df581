/*
 * Queue of cover load requests that runs each load on a background HandlerThread while queue
 * bookkeeping happens on the main looper. addRequest queues a request and scheduleProcessing posts
 * message 1, on which the main handler sends the head request to the sub-thread handler. After
 * each load, a post back to the main thread removes that request and schedules the next. start
 * must run first to create the sub-thread, and stop quits its looper and clears the queue;
 * subclasses use isRequestValid to decide which ids are still worth loading.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ShelfUtils$CoverLoadManager {
   final Handler mainHandler = new ShelfUtils$CoverLoadManager$1(this, Looper.getMainLooper());
   /**
    * With maxPending at 1, adding a request while one is queued removes the queued one first, so
    * only the latest request waits.
    */
   int maxPending = 1;
   final ArrayList<ShelfUtils$CoverLoadRequest> pendingRequests = new ArrayList<>();
   boolean stopped = false;
   Handler subThreadHandler = null;

   protected abstract boolean isRequestValid(int id);

   final void scheduleProcessing() {
      // The hasMessages check keeps at most one message 1 pending, so repeated calls collapse into
      // a single processing pass.
      if(!this.stopped && !this.mainHandler.hasMessages(1)) {
         this.mainHandler.sendMessageDelayed(this.mainHandler.obtainMessage(1), 0L);
      }

   }

   public final void addRequest(ShelfUtils$CoverLoadRequest request) {
      if(!this.stopped) {
         boolean found = false;
         // At the cap, queued requests whose id isRequestValid rejects are removed first, which
         // can free a slot.
         if(this.pendingRequests.size() == this.maxPending) {
            Iterator<ShelfUtils$CoverLoadRequest> iterator = this.pendingRequests.iterator();

            while(iterator.hasNext()) {
               ShelfUtils$CoverLoadRequest pending = iterator.next();
               if(!this.isRequestValid(pending.id)) {
                  iterator.remove();
               } else if(pending.equals(Integer.valueOf(request.id))) {
                  found = true;
               }
            }
         }

         if(!found) {
            // If the queue is still full after that pruning, the oldest queued request is dropped
            // to make room for the new one.
            if(this.pendingRequests.size() == this.maxPending) {
               this.pendingRequests.remove(0);
            }

            this.pendingRequests.add(request);
            this.scheduleProcessing();
         }
      }

   }

   public final void stop() {
      this.stopped = true;
      if(this.subThreadHandler != null) {
         // Quitting the looper ends the background thread; removing the messages and clearing the
         // queue below leaves no stale work for a later start.
         this.subThreadHandler.getLooper().quit();
         this.subThreadHandler.removeMessages(1);
         this.subThreadHandler.removeMessages(0);
         this.subThreadHandler = null;
         this.mainHandler.removeMessages(1);
         this.mainHandler.removeMessages(0);
      }

      this.pendingRequests.clear();
   }

   public final void start() {
      this.stopped = false;
      if(this.subThreadHandler == null) {
         // A new background-priority HandlerThread is created only when none exists, so start
         // after stop builds a fresh thread and a repeated start reuses the current one.
         HandlerThread thread = new HandlerThread("CoverLoadThreadManager", Process.THREAD_PRIORITY_BACKGROUND);
         thread.start();
         this.subThreadHandler = new ShelfUtils$CoverLoadManager$2(this, thread.getLooper());
      }

   }
}
