package com.talbeza.android.sh_bleach.preference;

/**
 * Callback that receives each request's error code, status and optional payload.
 */
public abstract interface AccountAuthConnection$ConnectionResultListener {
    public abstract void onResult(String errorCode, int statusCode, Object payload);
}
