package com.talbeza.android.foxit;

import android.os.MemoryFile;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/***
 * Main entry point for accessing the Foxit PDF engine.
 */

public final class Foxit {
    /***
     * Constructor.
     */
    private Foxit() {
    }

    /**
     * Singleton instance.
     */

    private static WeakReference<Foxit> sInstance;

    /**
     * Whether the Foxit native library has been loaded.
     */
    private static boolean sLoadedLibrary;

    /**
     * Contains how many references to the Foxit library is currently held.
     */
    private int mShareCount = 1;

    /**
     * Gets the Foxit instance for calling native methods.
     *
     * @return the singleton Foxit instance
     */
    static Foxit getInstance() {
        synchronized (Foxit.class) {
            // Each NativeObject takes one share here, and NativeObject.close returns it.
            final Foxit result = sInstance.get();
            ++result.mShareCount;
            return result;
        }
    }

    /**
     * Creates an instance of the Foxit library. This method can be called several times,
     * but all returned references will be to the same instance. Only when all the references
     * are closed (using {@link #close}) will the library be closed.
     * @return an instance of the Foxit library
     * @throws FoxitException if the native library fails to initialize
     */
    public static Foxit init() throws FoxitException {
        synchronized (Foxit.class) {
            if (sInstance == null) {
                // The native heap is sized at 8 * 1024 * 1024 + 1024 = 8,389,632. It is
                // initialized only when no instance is registered.
                nativeInitFixed(8 * 1024 * 1024 + 1024);
            } else {
                // If the previous instance was collected but sInstance was not cleared, a new
                // wrapper is created without running native init again.
                final Foxit result = sInstance.get();
                if (result != null) {
                    ++result.mShareCount;
                    return result;
                }
            }
            // mShareCount starts at 1, so the caller of init owns the first share.
            final Foxit result = new Foxit();
            sInstance = new WeakReference<Foxit>(result);
            return result;
        }
    }

    /**
     * Loads the Foxit native library.
     *
     * @param directory the directory that contains the native library.
     *                  null if the standard library lookup path should be used.
     */
    public static void loadLibrary(String directory) {
        synchronized (Foxit.class) {
            // Only the first call loads the library. Later calls ignore directory.
            if (!sLoadedLibrary) {
                if (directory == null) {
                    System.loadLibrary("nffoxit");
                } else {
                    // The full path is built as directory + "/libnffoxit.so", so directory should
                    // not end with a slash.
                    System.load(directory + "/libnffoxit.so");
                }
                sLoadedLibrary = true;
            }
        }
    }

    /**
     * Native code for {@link #createBitmap}.
     */
    private static native DIBitmap nativeCreateBitmap(int width, int height);

    /**
     * Native code for {@link #close}.
     */
    private static native void nativeDestroy();

    /**
     * Native initialization.
     */
    private static native void nativeInit();

    /**
     * Native code for {@link #init}.
     */
    private static native void nativeInitFixed(int heapSize);

    /**
     * Native code for {@link #loadDocument(File)}.
     */
    private static native Document nativeLoadDocumentFromFilePath(String filePath);

    /**
     * Native code for {@link #loadDocument(MemoryFile)}.
     */
    private static native Document nativeLoadDocumentFromMemoryFile(MemoryFile memoryFile);

    /**
     * Native code for {@link #setHalftoneLimit}
     */
    private static native void nativeSetHalftoneLimit(int pixels);

    /**
     * Closes this instance of Foxit.
     * @throws IllegalStateException if this object has been closed
     */
    public final void close() {
        synchronized (Foxit.class) {
            // Closing more times than shares were taken throws instead of letting the count go
            // negative.
            if (mShareCount <= 0) {
                throw new IllegalStateException();
            }
            --mShareCount;
            // Releasing the last share clears the singleton before destroying native state, so the
            // next init reinitializes the engine.
            if (mShareCount == 0) {
                assert sInstance.get() == this;
                sInstance = null;
                nativeDestroy();
            }
        }
    }

    /**
     * Creates a new, blank bitmap.
     * @param width in pixels
     * @param height in pixels
     * @return a bitmap instance
     */
    public final DIBitmap createBitmap(int width, int height) {
        return nativeCreateBitmap(width, height);
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            // A fully closed instance has nothing left to release.
            if (mShareCount == 0) {
                return;
            }

            Log.e("Foxit", "Unclosed Foxit library being garbage-collected!"
                  + " share count = " + mShareCount);
            synchronized (Foxit.class) {
                // Native state is destroyed only when the registered reference no longer points to
                // a live instance.
                if (sInstance != null && sInstance.get() == null) {
                    sInstance = null;
                    nativeDestroy();
                }
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns a Document instance.
     * @param memoryFile The file to read
     * @return a Document instance
     * @throws NullPointerException if memoryFile is null
     * @throws FoxitException if the file can't be read, has a bad format or needs a password
     */
    public final Document loadDocument(MemoryFile memoryFile) throws FoxitException {
        if (memoryFile == null) {
            throw new NullPointerException();
        }
        return nativeLoadDocumentFromMemoryFile(memoryFile);
    }

    /**
     * Returns a Document instance.
     * @param file The file to read
     * @return a Document instance
     * @throws FoxitException if the file can't be read, has a bad format or needs a password
     */
    public final Document loadDocument(File file) throws FoxitException {
        // A null file throws NullPointerException from toString.
        return nativeLoadDocumentFromFilePath(file.toString());
    }

    /**
     * For managing how much memory this instance uses.
     *
     * @param pixels the number of pixels used in half-toning algorithm.
     */
    public final void setHalftoneLimit(int pixels) {
        nativeSetHalftoneLimit(pixels);
    }
}
