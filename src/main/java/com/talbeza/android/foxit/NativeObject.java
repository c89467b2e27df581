package com.talbeza.android.foxit;

import android.util.Log;

/***
 * Base class for objects that contain a native pointer.
 */
public abstract class NativeObject {

    /**
     * Constructor.
     * @param nativePointer reference to a C++ object
     */
    protected NativeObject(int nativePointer) {
        // Taking a library share here keeps the engine alive until this object is closed.
        mFoxit = Foxit.getInstance();
        mNativePointer = nativePointer;
    }

    private boolean mIsClosed = false;
    private final Foxit mFoxit;
    private final int mNativePointer;

    /**
     * Closes this object, releasing any resources used. Should be called once
     * this object is no longer needed.
     */
    public final void close() {
        synchronized (this) {
            // The flag is set under the lock, so a second close throws instead of releasing native
            // memory twice.
            throwIfClosed();
            mIsClosed = true;
        }
        // The share is returned in finally, so it is released even if onClose throws.
        try {
            onClose();
        } finally {
            mFoxit.close();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // An explicitly closed object has already been released.
            if (mIsClosed) {
                return;
            }

            Log.e("Foxit", "Unreleased object being garbage-collected! " + this);
            // The flag is set before release, so a later close call throws.
            mIsClosed = true;
            try {
                onClose();
            } finally {
                mFoxit.close();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Handler for the {@link #close} method.
     */
    protected abstract void onClose();

    /**
     * Throws an exception if this object has been closed.
     */
    protected final void throwIfClosed() {
        if (mIsClosed) {
            throw new IllegalStateException("Already released");
        }
    }

}
