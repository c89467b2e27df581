/*
 * A Handler that passes each message's obj, cast unchecked to T, to the callback on the looper of
 * the thread that called the public constructor. A null callback throws NullPointerException at
 * construction.
 */
package com.talbeza.android.nfbookreader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ResultHandler<T> extends Handler
{

    private final ResultCallback<? super T> callback;

    public ResultHandler(ResultCallback<? super T> cb)
    {
        this(cb, Looper.myLooper());
    }

    private ResultHandler(ResultCallback<? super T> cb, Looper looper)
    {
        super(looper);
        if(cb == null)
        {
            throw new NullPointerException();
        } else
        {
            callback = cb;
            return;
        }
    }

    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg)
    {
        T o = (T) msg.obj;
        callback.onResult(o);
    }
}
