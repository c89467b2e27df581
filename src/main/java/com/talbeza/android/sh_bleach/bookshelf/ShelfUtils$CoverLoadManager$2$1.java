/*
 * Runnable posted to the main thread after a cover load finishes. It removes the finished request
 * from the pending queue and, unless the manager is stopped, schedules the next request.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfUtils$CoverLoadManager$2$1 implements Runnable {
   final ShelfUtils$CoverLoadManager$2 handler;
   final ShelfUtils$CoverLoadRequest request;

   ShelfUtils$CoverLoadManager$2$1(ShelfUtils$CoverLoadManager$2 handler, ShelfUtils$CoverLoadRequest request) {
      this.handler = handler;
      this.request = request;
   }

   @Override
   public void run() {
      this.handler.manager.pendingRequests.remove(this.request);
      if(!this.handler.manager.stopped) {
         this.handler.manager.scheduleProcessing();
      }

   }
}
