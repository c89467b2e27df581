package com.talbeza.android.nfbookreader;

/**
 * Implemented by the Context holding a PageView, which tells it when the engine ran out of memory.
 */
public interface OutOfMemoryErrorHandler {
    void onOutOfMemoryError();
}
