package com.talbeza.android.foxit;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

/***
 * Representation of a PDF page.
 */
public final class Page extends NativeObject {

    /**
     * Constructor. Instances should only be obtained through
     * {@link Document#loadPage}.
     *
     * @param nativePointer pointer to the actual page in native code
     * @param document the document that this page belongs to
     */
    private Page(int nativePointer, Document document) {
        // Constructed only through this private constructor, always with its owning document.
        super(nativePointer);

        // The strong reference keeps the document reachable for as long as this page is reachable.
        mDocument = document;
    }

    /**
     * Native code for {@link Page#close}.
     */
    private native void nativeClose();

    /**
     * Native code for {@link Page#continueRender}.
     */
    private native boolean nativeContinueRender();

    /**
     * Native code for {@link Page#getAspectRatio()}.
     */
    private native float nativeGetAspectRatio();

    /**
     * Native code for {@link Page#getLinkDest}.
     */
    private native String nativeGetLinkDest(PointF point);

    /**
     * Native code for {@link Page#getLinkHighlightPath}.
     */
    private native Path nativeGetLinkHighlightPath(PointF point);

    /**
     * Native code for {@link Page#startRender}.
     */
    private native boolean nativeStartRender(DIBitmap bitmap, Rect area);

    private final Document mDocument;

    /**
     * Continue the progressive rendering process. See {@link #startRender}
     * for more information.
     *
     * @return the result of the native rendering step
     * @throws IllegalStateException if this page has been closed
     */
    public final boolean continueRender() {
        // Call only after startRender on the same page. The boolean is passed through from native
        // code unchanged.
        throwIfClosed();
        return nativeContinueRender();
    }

    /**
     * Obtains the aspect ratio (i.e. width / height) of the page.
     * @return the aspect ratio
     * @throws IllegalStateException if this page has been closed
     */
    public final float getAspectRatio() {
        throwIfClosed();
        // The ratio is width / height. For example, a 600 by 800 page gives 0.75.
        return nativeGetAspectRatio();
    }

    /**
     * Returns the destination of the hyperlink at the specified point.
     *
     * @param point a point contained within the hyperlink
     * @return the link destination
     * @throws IllegalStateException if this page has been closed
     */
    public final String getLinkDest(PointF point) {
        throwIfClosed();

        // The point is passed to native code without a null check.
        return nativeGetLinkDest(point);
    }

    /**
     * Returns a path including a hyperlink at the specified point.
     *
     * @param point a point contained within the hyperlink
     * @return the path
     * @throws IllegalStateException if this page has been closed
     */
    public final Path getLinkHighlightPath(PointF point) {
        throwIfClosed();

        // The point is passed to native code without a null check.
        return nativeGetLinkHighlightPath(point);
    }

    @Override
    protected final void onClose() {
        // Runs once per page from NativeObject.close or the finalizer.
        nativeClose();
    }

    /**
     * Starts the process of rendering the page onto a compact bitmap.
     *
     * <p>Rendering can be continued by calling {@link #continueRender}.
     *
     * @param bitmap the bitmap where the page image will be drawn
     * @param clip the clipping rectangle within which the bitmap will be drawn
     * @return the result of the native rendering step
     * @throws IllegalStateException if this page has been closed
     */
    public final boolean startRender(DIBitmap bitmap, Rect clip) {
        // The bitmap and clip are passed to native code without null or closed checks.
        // continueRender carries on the same process.
        throwIfClosed();

        return nativeStartRender(bitmap, clip);
    }
}
