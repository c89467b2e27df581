/*
 * Wraps a request's load runnable so that the request's onRunnableEnd is called after the runnable
 * returns normally.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class ShelfUtils$CoverLoadRequest$1 implements Runnable {
   final ShelfUtils$CoverLoadRequest request;
   final Runnable runnable;

   ShelfUtils$CoverLoadRequest$1(ShelfUtils$CoverLoadRequest request, Runnable runnable) {
      this.request = request;
      this.runnable = runnable;
   }

   @Override
   public void run() {
      this.runnable.run();
      this.request.onRunnableEnd();
   }
}
