/*
 * Draws a PDF document as Foxit bitmap renderings over an optional fallback WebView drawn beneath
 * it in the same area. The constructor checks that the file can be opened and records the path if
 * it cannot. It then creates the Foxit proxy and, when a fallback path is given, a WebView
 * controller. A rendering summary with a fixed width of 10800 is published from either the
 * fallback's content rectangle or the Foxit page size future. draw paints the fallback through a
 * rect-to-rect matrix, then reuses or restarts a Foxit bitmap rendering for the visible clip.
 * Anchor queries go through the inverse of that matrix to the fallback, and most other content
 * queries answer null, empty or nothing.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.content.ContentResolver;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Message;

import com.talbeza.android.foxit.DIBitmap;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ContentMessage.ContentMessageListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.ScalingMethod;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SingleTapHandler;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.android.nflifebrowser.webkit.WebView$BookmarkData;
import com.talbeza.android.nflifebrowser.webkit.WebView$FileScrambleListener;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import org.json.JSONArray;

/**
 * Renders a PDF file through {@link FoxitProxy}, optionally over a fallback {@link WebViewController}.
 */
final class PdfRenderer extends Renderer {

    /** The listener to which {@link #singleTapHandler} dispatches events.  {@code null} if not set. */
    private UserEventListener eventListener;

    /**
     * Receives each motion event from dispatchMotionEvent together with eventListener; it is used
     * only while a listener is set.
     */
    private final SingleTapHandler singleTapHandler = new SingleTapHandler();

    /** For fallback rendering. */
    final WebViewController webViewController;

    /** For PDF rendering. */
    private final FoxitProxy foxitProxy;

    /**
     * A set of {@link RenderingParameter#path files} which failed to open, or {@code null} if the file opened.
     */
    private Set<String> invalidPaths;

    /**
     * param.path is parsed as a URI and read through the context's content resolver. The context
     * also supplies the application data directory and the fallback WebView.
     */
    public PdfRenderer(RenderingParameter param, Context context, int nrAvailableCores, WebView$FileScrambleListener fileScrambleListener) {
        super(param);
        final Uri uri = Uri.parse(param.path);
        final PdfFile file = new PdfFile(uri, context.getContentResolver());
        // The field is still null here, so a failing path gets a new set holding just that path.
        // getFailedPaths reports this set once the renderer is loaded.
        if (!canOpen(file)) {
            if (invalidPaths == null) {
                invalidPaths = new HashSet<>();
            }
            invalidPaths.add(param.path);
        } else {
            invalidPaths = null;
        }
        // The Foxit proxy receives the application's data directory with "/lib" appended.
        final String libPath = context.getApplicationInfo().dataDir + "/lib";

        foxitProxy = new FoxitProxy(file, libPath);
        // With no fallback path the controller stays null, which turns off fallback drawing and
        // makes the anchor queries answer null.
        if (param.fallbackPath == null) {
            webViewController = null;
        } else {
            // The fallback is a WEBVIEW-type parameter for the fallback path, with no fallback of
            // its own. The other values are copied from param.
            final RenderingParameter fallbackParam = new RenderingParameter(
                    RenderingParameter.RendererType.WEBVIEW,
                    param.fallbackPath,
                    null,
                    param.width,
                    param.height,
                    param.paged,
                    param.height,
                    param.fontFace,
                    param.css,
                    param.language,
                    param.baseUrl,
                    param.version);
            webViewController = new WebViewController(
                    new WebView(context),
                    fallbackParam,
                    PaginationType.NONE,
                    new NullHighlightManager(),
                    nrAvailableCores,
                    fileScrambleListener,
                    false);
            // When the fallback finishes rendering, this renderer's summary is derived from the
            // fallback's content rectangle. In this case the Foxit page size is not used for the
            // summary.
            webViewController.addRenderingListener(new Renderer$RenderingListener() {
                @Override
                public final void onRenderingFinished(Renderer renderer) {
                    // A closed renderer no longer publishes a summary.
                    if (renderer.closed) {
                        return;
                    }
                    final Rect dst = webViewController.renderingSummary.contentRect;
                    // The width is fixed at 10800 and the height keeps the aspect ratio. For
                    // example, a 1080x1920 content rectangle gives 1920/1080*10800 = 19200. The
                    // float cast keeps the division from truncating to 1.
                    final int realHeight = Math.round((float) dst.height() / dst.width() * 10800);
                    final Rect realSize = new Rect(0, 0, 10800, realHeight);
                    Renderer$RenderingSummary summary = new Renderer$RenderingSummary(true, PaginationType.NONE, -1, realSize, null);
                    PdfRenderer.this.setRenderingSummary(summary);
                }
            });
        }

        // Without a fallback, the summary comes from the Foxit page size future. Its callbacks run
        // on the calling thread's looper.
        if (webViewController == null) {
            Futures.addCallback(foxitProxy.pageSize, new FutureCallback<Rect>() {
                @Override
                public final void onSuccess(Rect result) {
                    // A 612x792 page gives 792/612*10800 ≈ 13976.47, which rounds to a 10800x13976
                    // area.
                    final int realHeight = Math.round((float) result.height() / result.width() * 10800);
                    final Rect realSize = new Rect(0, 0, 10800, realHeight);
                    final Renderer$RenderingSummary summary = new Renderer$RenderingSummary(true, PaginationType.NONE, -1, realSize, null);
                    PdfRenderer.this.setRenderingSummary(summary);
                }

                @Override
                public final void onFailure(Throwable t) {
                    // Foxit errors, cancellation and running out of memory are expected outcomes
                    // and are not logged; any other failure is logged.
                    if (!(t instanceof FoxitException) && !(t instanceof CancellationException) && !(t instanceof OutOfMemoryError)) {
                        Log.error("Unexpected error", t);
                    }
                    // fire anyway
                    final Rect result = new Rect();
                    // With an empty rectangle the division is 0f/0f, which is NaN, and
                    // Math.round(NaN) is 0. The summary therefore has a 10800x0 area, and
                    // listeners still get a summary after a failure.
                    final int realHeight = Math.round((float) result.height() / result.width() * 10800);
                    final Rect realSize = new Rect(0, 0, 10800, realHeight);
                    final Renderer$RenderingSummary summary = new Renderer$RenderingSummary(true, PaginationType.NONE, -1, realSize, null);
                    PdfRenderer.this.setRenderingSummary(summary);
                }
            }, LooperExecutor.current());
        }
    }

    /**
     * Returns true only when a stream can be opened and closed again. A missing file or any other
     * IOException returns false.
     */
    private static boolean canOpen(PdfFile file) {
        try {
            file.openInputStream().close();
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            // ignore the failure
            return false;
        }
    }

    // maps the fallback WebView's area onto this renderer's area
    private Matrix buildMatrix() {
        final RectF src = new RectF(webViewController.renderingSummary.contentRect);
        final RectF dst = new RectF(renderingSummary.contentRect);
        final Matrix matrix = new Matrix();
        // CENTER scales uniformly to fit and centres the result. For example, a 1080x1920 source
        // in a 10800x19200 destination gives a scale of 10 with no offset. Both rendering
        // summaries must already exist.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    @Override
    public final DrawResult draw(Canvas canvas, float scale, Renderer$SearchState p) {
        // The fallback is drawn first so the Foxit bitmap is painted over it. save and
        // restoreToCount keep its transforms off the rest of draw.
        if (webViewController != null) {
            final int save = canvas.save();
            canvas.scale(scale, scale);
            final Matrix matrix = buildMatrix();

            canvas.concat(matrix);
            {
                // Reads back the full canvas matrix, including any transform the caller applied,
                // and divides its x scale out again. The controller then draws unscaled and
                // receives the scale as a parameter. For example, from an identity start, scale
                // 0.5 and a mapping factor of 0.1 give actualScale 0.05. The canvas is then scaled
                // by 20, back to identity.
                canvas.getMatrix(matrix);
                final float[] values = new float[9];
                matrix.getValues(values);
                final float actualScale = values[Matrix.MSCALE_X];
                canvas.scale(1 / actualScale, 1 / actualScale);
                webViewController.draw(canvas, actualScale, p);
            }

            canvas.restoreToCount(save);
        }
        final FoxitProxy.BitmapRenderingController controller = foxitProxy.renderingController;
        // These are clip bounds in the caller's canvas coordinates. The Foxit rendering is
        // requested and drawn in these coordinates, and the scale is passed separately.
        final Rect logicalVisibleRect = canvas.getClipBounds();
        if (logicalVisibleRect.isEmpty()) {
            return new DrawResult();
        }
        // draw if possible
        if (controller.rendering != null) {
            if (controller.rendering.bitmapFuture.isDone()) {
                // getUnchecked rethrows a failed rendering as an unchecked exception. A cancelled
                // rendering is treated as having no bitmap.
                final DIBitmap bitmap = controller.rendering.cancelled ? null
                        : Futures.getUnchecked((Future<DIBitmap>) controller.rendering.bitmapFuture);
                // The bitmap is drawn at its own bounds only if isAspectRatioEqual accepts its
                // scale against the current one.
                if (bitmap != null && FoxitProxy.BitmapRenderingController.isAspectRatioEqual(controller.rendering.scale, scale)) {
                    final Rect drawnBounds = controller.rendering.bounds;
                    bitmap.draw(canvas, drawnBounds.left, drawnBounds.top);
                    // Full coverage ends the frame with no poor-quality result. Partial coverage
                    // stays on screen while a rendering for the whole visible rectangle is started
                    // below.
                    if (drawnBounds.contains(logicalVisibleRect)) {
                        return new DrawResult(ScalingMethod.TILED);
                    }
                }
            } else {
                // Returns the pending rendering's current output, marked POOR, without starting
                // another task.
                return new DrawResult(controller.rendering.render(), ImageQuality.POOR, ScalingMethod.TILED);
            }
        }
        // The previous rendering is cancelled before it is replaced by a task for exactly the
        // visible rectangle at this scale.
        controller.cancelRendering();
        controller.rendering = new FoxitBitmapRendering(new FoxitProxy.BitmapRenderingTask(controller.proxy, logicalVisibleRect, scale));
        return new DrawResult(controller.rendering.render(), ImageQuality.POOR, ScalingMethod.TILED);
    }

    @Override
    public final ListenableFuture<Point> getBookmarkPoint(int x, int y) {
        return Futures.immediateFuture((Point) null);
    }

    public final void setStyleSheet(String css) {
    }

    public final void applyFontSetting(String fontFace, int fontSize, String language) {
    }

    @Override
    public final void getFragmentPosition(String key, Message msg) {
        // The message is still sent, with a null obj, so its target always receives a reply.
        msg.obj = null;
        msg.sendToTarget();
    }

    @Override
    public final void setHighlights(JSONArray jsonArray) {
    }

    public final void setNightMode(boolean isNightMode) {
    }

    public final void setZoomLevel(int level) {
    }

    @Override
    public final void setContentMessageListener(ContentMessageListener contentMessageListener) {
    }

    @Override
    public final void postContentMessage(ContentMessage message) {
    }

    @Override
    public final void addExtraHighlight(ExtraHighlight highlight) {
    }

    public final boolean isPointInHighlight(Rect highlightBounds, PointF pdfPointF) {
        return false;
    }

    @Override
    public final String getAllText(Rect rect) {
        return null;
    }

    @Override
    public final Rect[] findMatchRects(String query, String references) {
        return new Rect[0];
    }

    @Override
    public final void setScrollState(PageView$ScrollState scrollState) {
    }

    @Override
    public final void dispatchMotionEvent(RelocatedMotionEvent e) {
        // Events are dropped when no listener is set.
        if (eventListener != null) {
            singleTapHandler.handleTouch(e, eventListener);
        }
    }

    @Override
    public final void dispatchSelectionEvent(SelectionMotionEvent e) {
    }

    @Override
    public final void setHighlightGestureListener(HighlightGestureListener listener) {
    }

    @Override
    public final void setUserEventListener(UserEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public final void setVideoSettingCallback(VideoSettingCallback callback) {
    }

    @Override
    public final ListenableFuture<Path> getAnchorPath(final PointF position) {
        if (webViewController == null) {
            // Without a fallback there is no anchor to look up.
            return Futures.immediateFuture((Path) null);
        }
        final Matrix matrix = buildMatrix();

        // The position is mapped back into the fallback's coordinate space before the fallback is
        // queried.
        final Matrix invertedMatrix = new Matrix();
        matrix.invert(invertedMatrix);
        final PointF rendererPosition = GraphicsUtils.mapPoint(invertedMatrix, position);
        // The returned path is mapped forward with the same matrix, in place, on the calling
        // looper. This puts it back in this renderer's coordinates; a null path passes through
        // unchanged.
        return Futures.transform(webViewController.getAnchorPath(rendererPosition), new Function<Path, Path>() {
            @Override
            public final Path apply(Path probablyWebViewPosition) {
                if (probablyWebViewPosition != null) {
                    probablyWebViewPosition.transform(matrix);
                }
                return probablyWebViewPosition;
            }
        }, LooperExecutor.current());
    }

    @Override
    public final ListenableFuture<String> getTextAt(PointF logicalPoint) {
        return Futures.immediateFuture((String) null);
    }

    @Override
    public final ListenableFuture<String> getAnchorHref(final PointF position) {
        if (webViewController == null) {
            return Futures.immediateFuture((String) null);
        }
        // Same inverse mapping as getAnchorPath. No back-mapping is needed because the result is a
        // string.
        final Matrix matrix = buildMatrix();
        final Matrix invertedMatrix = new Matrix();
        matrix.invert(invertedMatrix);
        final PointF rendererPosition = GraphicsUtils.mapPoint(invertedMatrix, position);
        return webViewController.getAnchorHref(rendererPosition);
    }

    @Override
    public final ListenableFuture<String> getSpanClass(PointF logicalPoint) {
        return Futures.immediateFuture((String) null);
    }

    @Override
    public final ListenableFuture<WebView$BookmarkData> getBookmarkData(Rect rect) {
        return Futures.immediateFuture((WebView$BookmarkData) null);
    }

    @Override
    public final ListenableFuture<Rect> getElementRect(String id) {
        return Futures.immediateFuture((Rect) null);
    }

    @Override
    protected final void close() {
        // Releases the Foxit proxy and destroys the fallback controller, if there is one.
        foxitProxy.close();

        if (webViewController != null) {
            webViewController.destroy();
        }
    }

    public final void pause() {
    }

    public final void resume() {
    }

    @Override
    protected final void onDestroy() {
    }

    @Override
    public final Set<String> getFailedPaths() {
        // Null until loaded. After that the answer is a read-only view of this renderer's failed
        // path when the PDF could not be opened. Otherwise it is an empty set without a fallback,
        // or the fallback's own failed paths.
        return !loaded ? null : invalidPaths != null ? Collections.unmodifiableSet(invalidPaths) :
                webViewController == null ? Collections.<String>emptySet() : webViewController.getFailedPaths();
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final PaginationType getPaginationType() {
        return PaginationType.NONE;
    }

    /** A {@link WebViewController.HighlightManager} that always answers {@code false}. */
    private static final class NullHighlightManager implements WebViewController.HighlightManager {
        /**
         * The fallback WebView never uses script bookmarks.
         */
        @Override
        public final boolean useScriptBookmarks(Renderer renderer) {
            return false;
        }
    }

    /**
     * A target book file to render. Immutable.
     */
    static final class PdfFile implements FoxitProxy.PdfFile {

        private final Uri uri;

        private final ContentResolver resolver;

        public PdfFile(Uri uri, ContentResolver resolver) {
            // Both arguments are required; checkNotNull throws NullPointerException on null.
            this.uri = Preconditions.checkNotNull(uri);
            this.resolver = Preconditions.checkNotNull(resolver);
        }

        @Override
        public final InputStream open() throws FileNotFoundException {
            return openInputStream();
        }

        public final InputStream openInputStream() throws FileNotFoundException {
            return resolver.openInputStream(uri);
        }

        @Override
        public final boolean equals(Object o) {
            // Equality depends on the URI alone; the resolver is ignored.
            return o instanceof PdfFile && uri.equals(((PdfFile) o).uri);
        }
    }
}
