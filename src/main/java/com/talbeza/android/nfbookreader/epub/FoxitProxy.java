/*
 * Owns one PDF document and its first page, which are opened, drawn and closed through tasks run
 * by FoxitThread. The pageSize task measures the file, copies it into a MemoryFile, opens the
 * document and its first page, and derives the page rectangle. Rendering tasks wait on that
 * rectangle before drawing into a new bitmap. close() cancels the size future and the current
 * rendering, then queues the release of the page and document on the worker thread.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;
import android.os.MemoryFile;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.Document;
import com.talbeza.android.foxit.FileAccessException;
import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.foxit.Page;
import com.talbeza.android.nfbookreader.FoxitThread;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.MemoryFileOutputStream;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;
import com.talbeza.android.nfbookreader.FoxitThread$FoxitTask;

/**
 * Class holding a PDF document object and synchronizing access to it.
 */
final class FoxitProxy {

    /**
     * Opened twice: once to measure the size and once to copy the bytes into memory.
     */
    public interface PdfFile {
        /** Opens the file; the caller closes the stream. */
        InputStream open() throws IOException;
    }

    /** The file as a ByteSource, for Guava's stream helpers. */
    private static ByteSource asByteSource(final PdfFile file) {
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                return file.open();
            }
        };
    }

    final PdfFile file;
    final ListenableFuture<Rect> pageSize;
    /**
     * -1 until measured, and capped at Integer.MAX_VALUE because MemoryFile takes an int length.
     */
    int fileSize = -1;

    /**
     * Set by the pageSize task and reset to null by close.
     */
    Document document;
    Page page;

    final BitmapRenderingController renderingController = new BitmapRenderingController(this);

    public FoxitProxy(PdfFile file, String licenseName) {
        this.file = Preconditions.checkNotNull(file);
        Foxit.loadLibrary(licenseName);

        this.pageSize = FoxitThread.submitLazy(new FoxitThread$FoxitTask<Rect>() {
            @Override
            public final Rect run(Foxit foxit) throws FoxitException {
                // Each step runs only while its result is still missing, so the file is measured
                // and opened only when needed.
                if (page == null) {
                    if (fileSize < 0) {
                        try {
                            fileSize = (int) Math.min(Integer.MAX_VALUE, asByteSource(FoxitProxy.this.file).size());
                        } catch (IOException e) {
                            throw new FileAccessException(e);
                        }
                    }
                    if (document == null) {
                        MemoryFile memory = createMemoryFile();
                        try {
                            document = foxit.loadDocument(memory);
                        } finally {
                            // If loading fails, the MemoryFile is closed here; once a document
                            // exists, the MemoryFile stays open for it.
                            if (document == null) {
                                memory.close();
                            }
                        }
                    }
                    page = document.loadPage(0);
                }
                // Fixed width; the height follows the page's aspect ratio.
                final int width = 10800;
                // For example, an aspect ratio of 1.5 gives round(1.5 * 10800) = 16200, a 10800 by
                // 16200 rectangle.
                final int height = Math.round(page.getAspectRatio() * width);
                return new Rect(0, 0, width, height);
            }
        });
    }

    /**
     * Copies the whole file into a MemoryFile of fileSize bytes, so fileSize must be measured
     * first; a copy failure closes the MemoryFile and surfaces as FileAccessException.
     */
    final MemoryFile createMemoryFile() throws FileAccessException {
        try {
            final MemoryFile memory = new MemoryFile(null, fileSize);
            try {
                asByteSource(file).copyTo(new ByteSink() {
                    @Override
                    public final OutputStream openStream() {
                        return new MemoryFileOutputStream(memory);
                    }
                });
            } catch (IOException e) {
                memory.close();
                throw e;
            }
            return memory;
        } catch (IOException e) {
            throw new FileAccessException(e);
        }
    }

    public final void close() {
        pageSize.cancel(false);
        renderingController.cancelRendering();
        // The native objects are released on the worker thread, where they are also used; a close
        // failure there is logged, not thrown.
        FoxitThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (page != null) {
                        page.close();
                        page = null;
                    }
                    if (document != null) {
                        document.close();
                        document = null;
                    }
                } catch (IllegalStateException e) {
                    Log.warn("Unexpected failure while closing PDF file", e);
                }
            }
        });
    }

    @Override
    protected final void finalize() throws Throwable {
        // Fallback only: a proxy collected with an open page or document logs an error and closes
        // itself.
        if (page != null || document != null) {
            Log.error("An active FoxitProxy is being garbage-collected!");
            close();
        }
        super.finalize();
    }

    /**
     * Holds the current bitmap rendering of the page.
     */
    static final class BitmapRenderingController {
        final FoxitProxy proxy;
        /**
         * Current rendering, or null; cancelRendering clears it.
         */
        FoxitBitmapRendering rendering;

        private BitmapRenderingController(FoxitProxy proxy) {
            this.proxy = proxy;
        }

        /**
         * Helper to test if two values are equal in regard to floating-point error.
         *
         * @param first
         *            First value
         * @param second
         *            Second value
         * @return Whether the values are equal
         */
        static boolean isAspectRatioEqual(float first, float second) {
            // For example, 1.0000005 against 1 counts as equal and 1.00001 does not; a zero second
            // value yields an infinite or NaN ratio, which compares as unequal.
            float ratio = first / second;
            return 0.999999 <= ratio && ratio <= 1.000001;
        }

        public final void cancelRendering() {
            if (rendering != null) {
                FoxitBitmapRendering current = rendering;
                // The flag keeps one rendering from being cancelled and scheduled for bitmap
                // release twice.
                if (!current.cancelled) {
                    current.cancelled = true;
                    current.cancelTask();

                    // Release the native bitmap once the task has produced it.
                    Futures.addCallback(current.bitmapFuture, new SuccessCallback<DIBitmap>() {
                                @Override
                                public final void onSuccess(DIBitmap result) {
                                    // A task cancelled before it starts yields null, and a failed
                                    // one never completes, so there may be nothing to close.
                                    if (result != null) {
                                        try {
                                            result.close();
                                        } catch (IllegalStateException e) {
                                            Log.warn("Error while destroying native bitmap", e);
                                        }
                                    }
                                }
                            }, LooperExecutor.current());
                }
                rendering = null;
            }
        }

    }

    /**
     * Renders the part of the page inside bounds, scaled by scale, into a new bitmap of the
     * bounds' size.
     */
    static final class BitmapRenderingTask implements FoxitThread$FoxitTask<DIBitmap> {

        final FoxitProxy proxy;
        /**
         * Volatile because it is set from the caller's thread and read on the worker thread.
         */
        volatile boolean cancelled;
        public final Rect bounds;
        public final float scale;

        public BitmapRenderingTask(FoxitProxy proxy, Rect bounds, float scale) {
            this.proxy = proxy;
            cancelled = false;
            this.bounds = bounds;
            this.scale = scale;
        }

        private DIBitmap renderBitmap(Foxit foxit) throws FoxitException {
            DIBitmap bitmap = null;
            // A task cancelled before it starts returns null without allocating anything.
            if (!cancelled) {
                foxit.setHalftoneLimit(8 * 1024 * 1024);
                bitmap = foxit.createBitmap(bounds.width(), bounds.height());
                try {
                    bitmap.fillColor(0xFFFFFFFF);
                    // Waits for the page rectangle, scales it, then shifts it so the bounds'
                    // corner lands at the bitmap's origin; for example, a 10800 by 16200 page at
                    // scale 0.5 with bounds at (100, 200) gives (-100, -200, 5300, 7900).
                    Rect bidInfo = new Rect(FoxitThread.getResult(proxy.pageSize));
                    bidInfo.left = (int) (bidInfo.left * scale);
                    bidInfo.top = (int) (bidInfo.top * scale);
                    bidInfo.right = (int) (bidInfo.right * scale);
                    bidInfo.bottom = (int) (bidInfo.bottom * scale);
                    bidInfo.offset(-bounds.left, -bounds.top);
                    proxy.page.startRender(bitmap, bidInfo);
                } catch (CancellationException e) {
                    bitmap.close();
                    bitmap = null;
                } catch (OutOfMemoryError e) {
                    bitmap.close();
                    bitmap = null;
                } catch (Throwable e) {
                    bitmap.close();
                    throw e;
                }
            }
            return bitmap;
        }

        @Override
        public final DIBitmap run(Foxit foxit) throws FoxitException {
            return renderBitmap(foxit);
        }
    }

}
