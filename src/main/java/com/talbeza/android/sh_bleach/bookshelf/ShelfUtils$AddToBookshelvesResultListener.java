/*
 * Callback that receives the ShelfUtils$Result of an addToBookshelves run, on that run's worker
 * thread.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public interface ShelfUtils$AddToBookshelvesResultListener {
   void onResult(ShelfUtils$Result result);
}
