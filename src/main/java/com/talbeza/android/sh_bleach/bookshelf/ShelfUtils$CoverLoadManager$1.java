/*
 * Main-thread handler of ShelfUtils$CoverLoadManager that takes the head of the pending queue and
 * hands it to the background loader. It acts only on message 1 and logs any other code.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ShelfUtils$CoverLoadManager$1 extends Handler {
   final ShelfUtils$CoverLoadManager manager;

   ShelfUtils$CoverLoadManager$1(ShelfUtils$CoverLoadManager manager, Looper looper) {
      super(looper);
      this.manager = manager;
   }

   @Override
   public void handleMessage(Message message) {
      switch(message.what) {
      case 1:
         if(!this.manager.stopped && !this.manager.pendingRequests.isEmpty()) {
            ShelfUtils$CoverLoadRequest request = this.manager.pendingRequests.get(0);
            // An invalid head is dropped and processing is rescheduled, so the next head is tried
            // on a later message rather than in this call.
            if(!this.manager.isRequestValid(request.id)) {
               this.manager.pendingRequests.remove(0);
               this.manager.scheduleProcessing();
            } else if(this.manager.subThreadHandler != null) {
               Message loadMessage = this.manager.subThreadHandler.obtainMessage(1);
               loadMessage.obj = request;
               this.manager.subThreadHandler.sendMessage(loadMessage);
            }
         }
         break;
      default:
         Log.w("PUBLIS", "ShelfUtils$CoverLoadManager mmainHandler catch unknown message.");
      }

   }
}
