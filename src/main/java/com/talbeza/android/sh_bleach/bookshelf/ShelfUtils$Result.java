/*
 * Outcome of an add-to-bookshelf run, as delivered to ShelfUtils$AddToBookshelvesResultListener.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public enum ShelfUtils$Result {
   RESULT_NG,
   RESULT_OK,
   RESULT_OK_NOUPDATE;
}
