/*
 * Background-thread handler of ShelfUtils$CoverLoadManager that runs each request's load task when
 * it receives message 1 and logs any other code.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ShelfUtils$CoverLoadManager$2 extends Handler {
   final ShelfUtils$CoverLoadManager manager;

   ShelfUtils$CoverLoadManager$2(ShelfUtils$CoverLoadManager manager, Looper looper) {
      super(looper);
      this.manager = manager;
   }

   @Override
   public void handleMessage(Message message) {
      switch(message.what) {
      case 1:
         ShelfUtils$CoverLoadRequest request = (ShelfUtils$CoverLoadRequest)message.obj;
         if(!this.manager.stopped) {
            // The load runs on this handler's thread, and removal from the queue is posted to the
            // main handler. When the manager is stopped, the request is neither run nor removed.
            request.task.run();
            this.manager.mainHandler.post(new ShelfUtils$CoverLoadManager$2$1(this, request));
         }
         break;
      default:
         Log.w("PUBLIS", "ShelfUtils$CoverLoadManager mSubThreadHandler catch unknown message.");
      }

   }
}
