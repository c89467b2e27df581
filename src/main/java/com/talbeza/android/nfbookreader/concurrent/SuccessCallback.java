package com.talbeza.android.nfbookreader.concurrent;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.CancellationException;

/**
 * A FutureCallback for callers that act only on success. A failure is logged, a cancellation
 * ignored.
 */
public abstract class SuccessCallback<V> implements FutureCallback<V> {
    @Override
    public void onFailure(Throwable t) {
        if (!(t instanceof CancellationException)) {
            t.printStackTrace();
        }
    }
}
