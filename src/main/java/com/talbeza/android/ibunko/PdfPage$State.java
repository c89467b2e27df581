/*
 * Draws one PDF page for the reader's page view with the PDF library, and answers every selection,
 * hit-test and event call with a no-op. draw takes the page rectangle from PdfPage, renders only
 * the visible clipped part into a new native bitmap at device pixel scale, and copies that bitmap
 * onto the canvas. Each draw opens and closes its own library handle, page and bitmap, so no
 * native state lasts between calls and cancel and dispose have nothing to release.
 */
package com.talbeza.android.ibunko;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.foxit.Page;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.Page$AbstractState;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderingParameter;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.Sheet$AnomalyPageSizeDetector;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;

final class PdfPage$State extends Page$AbstractState {
    final PdfPage pdfPage;

    private PdfPage$State(PdfPage page) {
        super(page);
        this.pdfPage = page;
    }

    /**
     * The byte argument is ignored; PdfPage.createState calls this constructor.
     */
    PdfPage$State(PdfPage page, byte unused) {
        this(page);
    }

    /**
     * Holds a library handle only while allocating and closes it at once. Returns null when the
     * library throws, which draw treats as nothing to paint.
     */
    private static DIBitmap createBitmap(int width, int height) {
        DIBitmap bitmap;
        try {
            Foxit foxit = Foxit.init();
            try {
                bitmap = foxit.createBitmap(width, height);
            } finally {
                foxit.close();
            }
        } catch (FoxitException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public DrawResult draw(Canvas canvas, RenderingParameter renderingParam, Sheet$AnomalyPageSizeDetector sizeDetector, boolean allowRefine) {
        RectF pageBounds = this.pdfPage.getPageBounds();
        int saveCount = canvas.save();
        // Render at device resolution: undo the canvas scale and scale the page bounds instead
        float[] matrixValues = new float[9];
        canvas.getMatrix().getValues(matrixValues);
        // The x scale is used for both axes, which holds only for an unrotated, evenly scaled
        // canvas. At scale 2 a page 100 units wide becomes 200 device pixels, so the bitmap is
        // sharp.
        float scale = matrixValues[0];
        canvas.scale(1 / scale, 1 / scale);
        GraphicsUtils.scaleRectF(pageBounds, scale);
        // clipRect returns false when the page and the current clip do not overlap, so an
        // off-screen page renders nothing.
        if (canvas.clipRect(pageBounds)) {
            Rect clipBounds = canvas.getClipBounds();
            if (!clipBounds.isEmpty()) {
                // Moves the origin and the page rectangle by the same amount, so the bitmap covers
                // only the visible area; with clip left 50 and page left 0, the page starts at -50
                // inside the bitmap.
                canvas.translate(clipBounds.left, clipBounds.top);
                pageBounds.offset(-clipBounds.left, -clipBounds.top);
                DIBitmap diBitmap = createBitmap(clipBounds.width(), clipBounds.height());
                if (diBitmap != null) {
                    try {
                        try {
                            // The page is loaded anew for each draw and closed right after
                            // rendering.
                            Page page = this.pdfPage.document.loadPage(this.pdfPage.pageIndex);
                            try {
                                page.startRender(diBitmap, GraphicsUtils.toRect(pageBounds));
                                diBitmap.draw(canvas, 0, 0);
                            } finally {
                                page.close();
                            }
                        } finally {
                            diBitmap.close();
                        }
                    } catch (FoxitException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Undoes the scale, clip and translation for the caller whether or not anything was drawn.
        canvas.restoreToCount(saveCount);
        // The result is the same whether rendering succeeded or failed.
        return new DrawResult();
    }

    @Override
    public void select(String text, int requestId) {
    }

    @Override
    public void setScrollState(PageView$ScrollState scrollState) {
    }

    @Override
    public boolean hitTest(PointF point) {
        // Always false, so this page never claims a touch point.
        return false;
    }

    @Override
    public void handleMotionEvent(RelocatedMotionEvent rme) {
    }

    @Override
    public void setSelectionListener(SelectionListener selectionListener) {
    }

    @Override
    public void handleSelectionEvent(SelectionMotionEvent event) {
    }

    @Override
    public void setUserEventListener(UserEventListener userEventListener) {
    }
}
