package com.talbeza.android.nfbookreader.ibunko;

/**
 * Interface definition of listener that detects an update of the
 * {@link com.talbeza.android.ibunko.BookInfo}.
 */
public interface BookInfoUpdateListener {
}
