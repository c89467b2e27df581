package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talbeza.android.nfbookreader.aozora.RendererAozora;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.ibunko.IBunkoBook;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy$Callback;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener$CustomViewContainer;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SelectionListener$SelectionState;
import com.talbeza.android.nfbookreader.scalescroll.Drawer;
import com.talbeza.android.nfbookreader.scalescroll.ScrollAction;
import com.talbeza.android.nfbookreader.scalescroll.ScrollIndicator;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer;
import com.talbeza.android.nfbookreader.scalescroll.SheetPlacer$Callback;
import com.talbeza.android.nfbookreader.scalescroll.SheetScroller;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

/**
 * Shows a Book one sheet at a time. The content is opened, laid out and rendered on the
 * ContentOperator thread through contentOperator; this view draws the rendered sheets, turns
 * pages, and zooms and scrolls with the SheetPlacer.
 */
public class PageView extends SurfaceView
        implements SurfaceHolder.Callback, ContentOperatorProxy$Callback, SheetPlacer$Callback {

    /** The engine: the current book, the rendered sheets, the page numbers. */
    public final ContentOperatorProxy contentOperator;
    /** Paint of the touch highlight; nothing is highlighted while it is null. */
    public Paint highlightPaint = null;
    public PageView$AnimationType animationType = PageView$AnimationType.SLIDE;

    private final SheetPlacer placer;
    private final ScrollIndicator scrollIndicator = new ScrollIndicator();
    private GestureDetector gestureDetector = null;

    private PageView$OnPageChangedListener pageChangedListener = null;
    private PageView$PageChangeFailureListener pageChangeFailureListener = null;
    private PageView$BadContentListener badContentListener = null;
    private PageView$ScaleListener scaleListener = null;
    private PageView$LowResolutionModeListener lowResolutionModeListener = null;
    private ProgressDialogManager progressDialogManager = null;
    /** The book became ready and its first sheet is not shown yet: a paged book's creation ends when it is. */
    private boolean firstSheetPending = false;
    /** The page a book was opened at (an Integer position), shown once its pages are known. */
    private int openingPage = Integer.MIN_VALUE;

    private ScrollAction goNeighborPageScrollAction = ScrollAction.SWITCH_SHEET;
    private boolean keepScale = false;
    private boolean pinchEnabled = true;
    private int interpageSpace = 0;
    private final Paint interpageSpacePaint = new Paint();
    private final Paint scalingFramePaint = new Paint();
    private int defaultColor = Color.WHITE;
    private Drawable loadingImage = null;
    private int loadingImageBackgroundColor = Color.WHITE;
    private boolean surfaceReady = false;

    /** Where the touch highlight is drawn, or null. */
    private PointF highlightPoint = null;
    /** The handles of the current text selection, or null. */
    private SelectionListener$SelectionState selectionState = null;
    /** The text last selected, or null. */
    public String selectedText = null;
    /** The custom view (video) the content last asked to show, or null. */
    public CustomViewListener$CustomViewContainer customView = null;
    /** The last message the content posted, or null. */
    public ContentMessage lastMessage = null;
    /** The word the content last asked to look up, or null. */
    public String lookupWord = null;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view draws its sheets in onDraw, over the surface.
        setWillNotDraw(false);
        getHolder().addCallback(this);
        this.contentOperator = new ContentOperatorProxy(context, this);
        this.placer = new SheetPlacer(context, this);
        interpageSpacePaint.setColor(Color.BLACK);
        scalingFramePaint.setStyle(Paint.Style.STROKE);
        scalingFramePaint.setStrokeWidth(2);
        scalingFramePaint.setColor(Color.TRANSPARENT);
    }

    // ---- Hooks for subclasses ----

    /** Called when a book is set, to adapt the zoom limits to it. */
    protected void updateScaleForBook() {
        setMinDynamicScale(1.0f);
    }

    /** Called when a book is set, to choose what page turns do while zoomed. */
    protected void updateScrollAction() {
        setGoNeighborPageScrollAction(ScrollAction.SWITCH_SHEET);
    }

    /** Called after the view has been laid out at a new size. */
    protected void onPostLayout() {
        updateViewport();
    }

    // ---- The book ----

    public void setContents(Book book) {
        setContents(book, null);
    }

    /**
     * Opens book at position (a page Integer, as targetPage numbers it, or a reference of the
     * book); a null book closes the current one.
     */
    public void setContents(Book book, Serializable position) {
        ContentOperatorProxy proxy = contentOperator;
        proxy.clearSheets();
        proxy.resetSeek();
        proxy.book = book;
        proxy.targetPage = Integer.MIN_VALUE;
        proxy.operatorHandler.sendObject(4, book);
        selectionState = null;
        highlightPoint = null;
        if (book == null) {
            proxy.ready = false;
            proxy.paginate(null);
            proxy.resetSeek();
        } else {
            updateScaleForBook();
            updateScrollAction();
            resetScale();
            proxy.ready = proxy.sheetSize.width > 0 && proxy.sheetSize.height > 0;
            openingPage = position instanceof Integer ? (Integer) position : Integer.MIN_VALUE;
            proxy.paginate(position instanceof Integer ? null : position);
        }
        invalidate();
    }

    public final boolean isLoading() {
        return contentOperator.book != null
                && (contentOperator.seekState != com.talbeza.android.nfbookreader.rendering.SeekState.IDLE
                        || contentOperator.getCurrentSheet() == null);
    }

    public final boolean isBusy() {
        return contentOperator.seekState != com.talbeza.android.nfbookreader.rendering.SeekState.IDLE;
    }

    /** True when the current sheet holds the last page of a fully laid out book. */
    public final boolean isLastPage() {
        RenderedSheet sheet = contentOperator.getCurrentSheet();
        if (sheet == null) {
            return false;
        }
        return contentOperator.pageNoManager.isTailFinalized()
                && sheet.maxIndex >= contentOperator.pageNoManager.getLastPageNo();
    }

    // ---- Page moves ----

    /**
     * Turns to the neighbouring sheet in direction, sliding when animated and the animation is
     * SLIDE. Returns false when there is no sheet there.
     */
    public boolean movePage(LogicalDirection direction, boolean animated) {
        Boolean possible = contentOperator.movePage(direction, false);
        if (possible == null) {
            return false;
        }
        if (!possible) {
            if (pageChangeFailureListener != null) {
                pageChangeFailureListener.onPageChangeFailed();
            }
            return false;
        }
        SheetScroller scroller = placer.scaleScroller.scrollAnimator.scroller;
        if (animated && animationType == PageView$AnimationType.SLIDE && !isScaled()) {
            // The slide ends in onScrollToSheet, which switches the sheet.
            if (scroller.scrollInDirection(direction)) {
                return true;
            }
        }
        switchSheet(direction);
        return true;
    }

    /**
     * Turns the page toward a screen direction. While zoomed, SCROLL_TO_END_OR_SWITCH_SHEET first
     * scrolls to the end of the sheet.
     */
    public boolean turnPage(PhysicalDirection direction, boolean animated) {
        LogicalDirection logical = contentOperator.progressionDirection.toLogical(direction);
        if (logical == null) {
            return false;
        }
        if (isScaled() && goNeighborPageScrollAction == ScrollAction.SCROLL_TO_END_OR_SWITCH_SHEET) {
            SheetScroller scroller = placer.scaleScroller.scrollAnimator.scroller;
            float target = logical == LogicalDirection.FORWARD ? scroller.maxScrollX : scroller.minScrollX;
            if (scroller.scrollX != target) {
                scroller.startAutoScroll(SheetScroller.AutoScrollType.KEEP_CURRENT_SHEET, target, scroller.scrollY);
                invalidate();
                return true;
            }
        }
        return movePage(logical, animated);
    }

    private void switchSheet(LogicalDirection direction) {
        Boolean moved = contentOperator.movePage(direction, true);
        if (moved == null || !moved) {
            if (pageChangeFailureListener != null) {
                pageChangeFailureListener.onPageChangeFailed();
            }
            return;
        }
        afterPageChange();
    }

    /** Shows the page; false when it lies outside the content. */
    public boolean moveToPage(int page) {
        ContentOperatorProxy proxy = contentOperator;
        if (!proxy.isPageInRange(page)) {
            if (pageChangeFailureListener != null) {
                pageChangeFailureListener.onPageChangeFailed();
            }
            return false;
        }
        RenderedSheet current = proxy.getCurrentSheet();
        if (current != null && current.containsIndex(page)) {
            return true;
        }
        proxy.clearSheets();
        proxy.targetPage = page;
        proxy.operatorHandler.sendWithArgs(1, page, 0);
        proxy.tiler.setCurrentIndex(page);
        proxy.isCurrentReady();
        afterPageChange();
        return true;
    }

    /** Same as moveToPage, for page numbers coming from links. */
    public boolean jumpToPage(int page) {
        return moveToPage(page);
    }

    /** Shows the page of a reference (an anchor, a URI, a CFI, "aozora-index:..."). */
    public void jumpTo(String reference) {
        if (reference == null || contentOperator.book == null) {
            return;
        }
        contentOperator.clearSheets();
        contentOperator.resolveReference(reference);
        invalidate();
    }

    /** Shows the page with the page reference (page list name). */
    public void setPageReference(String reference) {
        jumpTo(reference);
    }

    private void afterPageChange() {
        if (!keepScale) {
            resetScale();
        } else {
            updateViewport();
        }
        selectionState = null;
        notifyPageChanged();
        invalidate();
    }

    private void notifyPageChanged() {
        if (pageChangedListener != null && contentOperator.targetPage != Integer.MIN_VALUE) {
            pageChangedListener.onPageChanged(contentOperator.targetPage, isLastPage(), isLastPage());
        }
    }

    // ---- Questions to the operator ----

    /**
     * Sends request what with a broker carrying payload and waits for its answer (LooperExecutor
     * lets an answer passed through the main thread reach a main thread that waits); null when the
     * operator failed.
     */
    @SuppressWarnings("unchecked")
    private <R> R ask(int what, Object payload) {
        TaskBroker<Object, Object> broker = new TaskBroker<Object, Object>(payload);
        contentOperator.operatorHandler.sendObject(what, broker);
        try {
            return (R) LooperExecutor.await(broker);
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A view point in the coordinates of the current sheet, or null without a sheet. */
    private PointF toSheetPoint(float x, float y) {
        RenderedSheet sheet = contentOperator.getCurrentSheet();
        if (sheet == null) {
            return null;
        }
        RectF rect = sheetRect(sheet, 0);
        Size2D size = sheet.image.size;
        return new PointF((x - rect.left) * size.width / rect.width(),
                (y - rect.top) * size.height / rect.height());
    }

    /** The reference of the position at point (null: the current page). */
    public Serializable getPosition(PointF point) {
        Index index = ask(18, point == null ? null : toSheetPoint(point.x, point.y));
        if (index == null) {
            return null;
        }
        return index.reference != null ? index.reference : Integer.valueOf(index.position);
    }

    /**
     * The place at point (null: the current page) as a bookmark keeps it, to be found again by
     * getPageForPosition: its reference where the book has one (an EPUB), else its page as an
     * Integer.
     */
    public Serializable getLocation(PointF point) {
        Index index = ask(18, point == null ? null : toSheetPoint(point.x, point.y));
        return index == null ? null : index.reference != null ? index.reference : Integer.valueOf(index.position);
    }

    /** The page of a position of the book, or Integer.MIN_VALUE. */
    public int getPageForPosition(Serializable position) {
        Integer page = ask(19, position);
        return page == null ? Integer.MIN_VALUE : page.intValue();
    }

    public int getPageOfReference(String reference) {
        return getPageForPosition(reference);
    }

    /** The first and last page of the current sheet, or null. */
    public int[] getVisibleRange() {
        RenderedSheet sheet = contentOperator.getCurrentSheet();
        return sheet == null ? null : new int[] {sheet.minIndex, sheet.maxIndex};
    }

    /** Every page of the current sheet; empty without one. */
    public int[] getRenderedPageIndices() {
        RenderedSheet sheet = contentOperator.getCurrentSheet();
        return sheet == null ? new int[0] : ContentOperatorProxy.pageRange(sheet.minIndex, sheet.maxIndex);
    }

    public int[] getCurrentPositions() {
        return getRenderedPageIndices();
    }

    /**
     * The text of a page of the current sheet; a page not shown has the text its renderer lays out
     * where the book is a text (Aozora) book, else null.
     */
    public String getPageText(int pageIndex) {
        RenderedSheet sheet = contentOperator.getCurrentSheet();
        if (sheet == null || !sheet.containsIndex(pageIndex)) {
            Book book = contentOperator.book;
            return book instanceof IBunkoBook && ((IBunkoBook<?>) book).renderer instanceof RendererAozora
                    ? ((RendererAozora) ((IBunkoBook<?>) book).renderer).getPageText(pageIndex) : null;
        }
        Rect[] regions = sheet.image.rects;
        int i = pageIndex - sheet.minIndex;
        if (regions == null || i >= regions.length) {
            return null;
        }
        TextAndIndex text = ask(22, new PointF(regions[i].exactCenterX(), regions[i].exactCenterY()));
        return text == null ? null : text.text;
    }

    /** A bitmap of the page fitted into size, for the page switcher. */
    public Bitmap createThumbnail(int page, Size2D size) {
        TaskBroker<Object, Object> broker = new TaskBroker<Object, Object>(Integer.valueOf(page));
        contentOperator.operatorHandler.sendWithObject(43, size.width, size.height, broker);
        try {
            return (Bitmap) LooperExecutor.await(broker);
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The character offsets (text index, offset) at a view point; {-1, -1} where no character is. */
    public int[] hitTest(float x, float y) {
        PointF point = toSheetPoint(x, y);
        int[] offsets = point == null ? null : (int[]) ask(23, point);
        return offsets != null ? offsets : new int[] {-1, -1};
    }

    /** The link at a view point, or null. */
    public LinkTarget getLinkTargetAt(float x, float y) {
        PointF point = toSheetPoint(x, y);
        return point == null ? null : (LinkTarget) ask(20, point);
    }

    // ---- Touch highlight ----

    public void setHighlightPaint(Paint paint) {
        this.highlightPaint = paint;
        invalidate();
    }

    /** Marks the touched point with highlightPaint. */
    public void highlightAt(float x, float y) {
        highlightPoint = new PointF(x, y);
        invalidate();
    }

    public void clearHighlight() {
        highlightPoint = null;
        invalidate();
    }

    // ---- Rendering control ----

    /** Renders every sheet again; with relayout the book is laid out anew at the current page. */
    public void refresh(boolean relayout) {
        if (relayout) {
            contentOperator.seek();
        } else {
            contentOperator.markAllDirty(true);
        }
        invalidate();
    }

    /** Stops the book (message 46). */
    public void stopRendering() {
        contentOperator.operatorHandler.send(46);
    }

    /** Pauses the book (message 16). */
    public void pauseRendering() {
        contentOperator.operatorHandler.send(16);
    }

    /** Resumes the book (message 17); with redraw, every sheet is rendered again. */
    public void restartRendering(boolean redraw) {
        contentOperator.operatorHandler.send(17);
        if (redraw) {
            contentOperator.markAllDirty(true);
        }
        invalidate();
    }

    public void clearPages() {
        contentOperator.clearSheets();
        invalidate();
    }

    /** Frees the rendered bitmaps. */
    public void releaseResources() {
        contentOperator.release();
    }

    /** Closes the book and frees the rendered bitmaps. */
    public void release() {
        setContents(null);
        contentOperator.release();
    }

    // ---- Zoom and scroll ----

    public float getZoomScale() {
        return placer.scaleScroller.scale;
    }

    public void setScale(float scale) {
        placer.scaleScroller.zoomAtCenter(scale);
        onScaleUpdated();
    }

    public void setScale(float scale, PointF center) {
        PointF p = new PointF(center.x, center.y);
        placer.mapPoint(p);
        placer.scaleScroller.zoomTo(scale, p);
        onScaleUpdated();
    }

    private void resetScale() {
        if (placer.scaleScroller.scale != 1.0f) {
            placer.scaleScroller.zoomAtCenter(1.0f);
        }
        SheetScroller scroller = placer.scaleScroller.scrollAnimator.scroller;
        scroller.computeScroll(true);
        scroller.setScrollX(0);
        scroller.setScrollY(0);
        placer.scaleScroller.scrollAnimator.handleScrollUpdate();
        onScaleUpdated();
    }

    private void onScaleUpdated() {
        updateViewport();
        if (scaleListener != null) {
            scaleListener.onScaleChanged();
        }
        invalidate();
    }

    public void setKeepScale(boolean keepScale) {
        this.keepScale = keepScale;
    }

    public void setMaxClampedScale(float scale) {
        placer.scaleScroller.maxScale = scale;
        placer.scaleScroller.maxFactor = scale;
    }

    public void setMinDynamicScale(float scale) {
        placer.scaleScroller.minScale = scale;
        placer.scaleScroller.minFactor = scale;
    }

    public void setPinchEnabled(boolean enabled) {
        this.pinchEnabled = enabled;
    }

    public void setAnimationType(PageView$AnimationType type) {
        this.animationType = type;
        placer.scaleScroller.scrollAnimator.enabled = type != PageView$AnimationType.NONE;
        placer.scaleScroller.scrollAnimator.updateDuration();
    }

    /** How far (as a part of the view width) a drag must go to switch the sheet. */
    public void setPageSwitchThresholdRatio(float ratio) {
        placer.scaleScroller.scrollAnimator.scroller.switchRatio = ratio;
    }

    public void setSlideAnimationDuration(int duration) {
        placer.scaleScroller.scrollAnimator.normalDuration = duration;
        placer.scaleScroller.scrollAnimator.updateDuration();
    }

    public void setGoNeighborPageScrollAction(ScrollAction action) {
        this.goNeighborPageScrollAction = action;
    }

    /** The gap between neighbouring sheets while sliding. */
    public void setInterpageSpace(int space) {
        this.interpageSpace = space;
        placer.scaleScroller.scrollAnimator.scroller.switchOffset = space;
        invalidate();
    }

    public void setInterpageSpaceColor(int color) {
        interpageSpacePaint.setColor(color);
        invalidate();
    }

    /** Color of the frame drawn round a zoomed sheet; 0 draws none. */
    public void setScalingFrameColor(int color) {
        scalingFramePaint.setColor(color);
        invalidate();
    }

    /** Whether the gutter between two facing pages is drawn (message 6). */
    public void setGutterIsDrawn(boolean drawn) {
        contentOperator.operatorHandler.sendObject(6, Boolean.valueOf(drawn));
        contentOperator.markAllDirty(true);
    }

    /** Background color of the view. */
    public void setDefaultColor(int color) {
        this.defaultColor = color;
        invalidate();
    }

    /** The image shown while a sheet is being rendered; also given to the book (message 8). */
    public void setLoadingImage(Drawable drawable) {
        this.loadingImage = drawable;
        contentOperator.operatorHandler.sendObject(8, drawable);
        invalidate();
    }

    public void setLoadingImageBackgroundColor(int color) {
        this.loadingImageBackgroundColor = color;
        invalidate();
    }

    public void setHorizontalScrollIndicator(FadeInFadeOutDrawable drawable) {
        scrollIndicator.horizontalIndicator = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    public void setVerticalScrollIndicator(FadeInFadeOutDrawable drawable) {
        scrollIndicator.verticalIndicator = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == scrollIndicator.horizontalIndicator || who == scrollIndicator.verticalIndicator
                || super.verifyDrawable(who);
    }

    /** A detector that sees every touch before the page view handles it. */
    public void setGestureDetector(GestureDetector detector) {
        this.gestureDetector = detector;
    }

    /** The id of the look-inside preview, passed to the book as its option (message 38). */
    public void setContentsPreviewID(String previewId) {
        contentOperator.operatorHandler.sendObject(38, previewId);
    }

    public void setProgressDialogManager(ProgressDialogManager manager) {
        this.progressDialogManager = manager;
    }

    // ---- Listeners ----

    public void setOnPageChangedListener(PageView$OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public void setPageChangeFailureListener(PageView$PageChangeFailureListener listener) {
        this.pageChangeFailureListener = listener;
    }

    public void setBadContentListener(PageView$BadContentListener listener) {
        this.badContentListener = listener;
    }

    public void setScaleListener(PageView$ScaleListener listener) {
        this.scaleListener = listener;
    }

    public void setLowResolutionModeListener(PageView$LowResolutionModeListener listener) {
        this.lowResolutionModeListener = listener;
    }

    public void setScaleProgressListener(PageView$ScaleProgressListener listener) {
        placer.scaleProgressListener = listener;
    }

    /** Told when opening a book has finished (message 10). */
    public void setAnalysisListener(PageView$AnalysisListener listener) {
        contentOperator.analysisListener = listener;
        contentOperator.operatorHandler.sendObject(10, listener);
    }

    // ---- Layout, touch and drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Size2D size = new Size2D(w, h);
        placer.contentSize = size;
        placer.setViewSize(size);
        scrollIndicator.viewSize = size;
        scrollIndicator.updateIndicators();
        ContentOperatorProxy proxy = contentOperator;
        boolean resized = !size.sameSize(proxy.sheetSize);
        proxy.sheetSize = size;
        proxy.ready = w > 0 && h > 0;
        if (resized && proxy.book != null && proxy.ready) {
            if (proxy.getCurrentSheet() == null && proxy.seekState == com.talbeza.android.nfbookreader.rendering.SeekState.PAGINATING) {
                proxy.paginate(proxy.reference);
            } else {
                proxy.seek();
            }
        }
        onPostLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (pinchEnabled) {
            placer.scaleGestureDetector.onTouchEvent(event);
        }
        boolean handled = placer.gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            placer.snapToBounds();
            invalidate();
        }
        return handled || super.onTouchEvent(event) || true;
    }

    @Override
    public void computeScroll() {
        SheetScroller scroller = placer.scaleScroller.scrollAnimator.scroller;
        scroller.computeScroll(false);
        if (scroller.isAutoScrolling()) {
            postInvalidateOnAnimation();
        }
    }

    /** Where the sheet is drawn, offset by steps sheets in reading order from the current one. */
    private RectF sheetRect(RenderedSheet sheet, int steps) {
        int vw = getWidth();
        int vh = getHeight();
        float scale = placer.scaleScroller.scale;
        Size2D size = sheet.image.size;
        // The sheet is fitted into the view, keeping its aspect ratio, then zoomed.
        float fit = Math.min((float) vw / Math.max(1, size.width), (float) vh / Math.max(1, size.height));
        float w = size.width * fit * scale;
        float h = size.height * fit * scale;
        float cw = vw * scale;
        float ch = vh * scale;
        float sx = placer.scaleScroller.scrollAnimator.scrollX;
        float sy = placer.scaleScroller.scrollAnimator.scrollY;
        float offX;
        float offY;
        PageProgressionDirection direction = contentOperator.progressionDirection;
        switch (direction) {
        case RIGHT_TO_LEFT:
            offX = vw - cw + sx - steps * (cw + interpageSpace);
            offY = -sy;
            break;
        case TOP_TO_BOTTOM:
            offX = -sy;
            offY = -sx + steps * (ch + interpageSpace);
            break;
        case LEFT_TO_RIGHT:
        default:
            offX = -sx + steps * (cw + interpageSpace);
            offY = -sy;
            break;
        }
        float left = offX + (cw - w) / 2;
        float top = offY + (ch - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(defaultColor);
        ContentOperatorProxy proxy = contentOperator;
        RenderedSheet current = proxy.getCurrentSheet();
        if (current == null || current.image.recycled) {
            drawLoadingImage(canvas);
            if (proxy.book != null && proxy.seekState == com.talbeza.android.nfbookreader.rendering.SeekState.IDLE) {
                proxy.isCurrentReady();
            }
            return;
        }

        Drawer drawer = new Drawer(canvas);
        drawer.sheets = Arrays.asList(proxy.sheets);
        drawer.currentSheet = current;
        drawer.previousSheet = proxy.getPreviousSheet();
        drawer.nextSheet = proxy.getNextSheet();
        drawer.borderPaint = scalingFramePaint.getColor() != 0 && isScaled() ? scalingFramePaint : null;

        RectF rect = sheetRect(current, 0);
        if (interpageSpace > 0) {
            canvas.drawRect(sheetRect(current, -1).right, 0, rect.left, getHeight(), interpageSpacePaint);
            canvas.drawRect(rect.right, 0, sheetRect(current, 1).left, getHeight(), interpageSpacePaint);
        }
        drawer.drawSheet(current, rect);
        if (drawer.previousSheet != null && !drawer.previousSheet.image.recycled) {
            drawer.drawSheet(drawer.previousSheet, sheetRect(drawer.previousSheet, -1));
        }
        if (drawer.nextSheet != null && !drawer.nextSheet.image.recycled) {
            drawer.drawSheet(drawer.nextSheet, sheetRect(drawer.nextSheet, 1));
        }

        // The zoomed sheet is sharpened by the overlay and the tiles. Each image places its part
        // within the whole sheet, so both are drawn into the sheet's rectangle.
        RenderedSheet overlay = proxy.overlaySheet;
        if (overlay != null && !overlay.image.recycled && isScaled() && overlay.minIndex == current.minIndex) {
            int saved = canvas.save();
            canvas.clipRect(rect);
            overlay.image.drawInto(canvas, rect, null);
            canvas.restoreToCount(saved);
        }
        proxy.tiler.draw(canvas, rect);
        if (drawer.borderPaint != null) {
            drawer.drawBorder(rect);
        }

        if (highlightPoint != null && highlightPaint != null) {
            float radius = 24 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(highlightPoint.x, highlightPoint.y, radius, highlightPaint);
        }

        scrollIndicator.visible = isScaled();
        scrollIndicator.setContentSize(new Size2D(Math.round(rect.width()), Math.round(rect.height())));
        if (scrollIndicator.horizontalIndicator != null) {
            scrollIndicator.horizontalIndicator.draw(canvas);
        }
        if (scrollIndicator.verticalIndicator != null) {
            scrollIndicator.verticalIndicator.draw(canvas);
        }
    }

    private void drawLoadingImage(Canvas canvas) {
        if (contentOperator.book == null) {
            return;
        }
        canvas.drawColor(loadingImageBackgroundColor);
        if (loadingImage != null) {
            int w = loadingImage.getIntrinsicWidth();
            int h = loadingImage.getIntrinsicHeight();
            if (w < 0 || h < 0) {
                loadingImage.setBounds(0, 0, getWidth(), getHeight());
            } else {
                int x = (getWidth() - w) / 2;
                int y = (getHeight() - h) / 2;
                loadingImage.setBounds(x, y, x + w, y + h);
            }
            loadingImage.draw(canvas);
        }
    }

    /**
     * Tells the proxy and the tiler which part of the zoomed sheet is visible, in scaled sheet
     * coordinates.
     */
    private void updateViewport() {
        ContentOperatorProxy proxy = contentOperator;
        RenderedSheet current = proxy.getCurrentSheet();
        float scale = placer.scaleScroller.scale;
        proxy.scale = scale;
        if (current == null || getWidth() == 0 || getHeight() == 0 || scale <= 1.0f) {
            proxy.viewport = null;
            proxy.tiler.setViewport(scale, null);
            return;
        }
        RectF rect = sheetRect(current, 0);
        Size2D size = current.image.size;
        float unit = rect.width() / Math.max(1, size.width) / scale;
        RectF visible = new RectF(-rect.left / unit, -rect.top / unit,
                (getWidth() - rect.left) / unit, (getHeight() - rect.top) / unit);
        if (!visible.intersect(0, 0, size.width * scale, size.height * scale)) {
            visible = null;
        }
        proxy.viewport = visible;
        proxy.updateViewport();
        proxy.tiler.setViewport(scale, visible);
    }

    // ---- SurfaceHolder.Callback ----

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        contentOperator.markAllDirty(true);
        invalidate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        invalidate();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public final boolean isSurfaceReady() {
        return surfaceReady;
    }

    // ---- ContentOperatorProxy$Callback ----

    @Override
    public void onScaleChanged() {
        if (lowResolutionModeListener != null) {
            lowResolutionModeListener.onLowResolutionModeEntered();
        }
    }

    @Override
    public void onOutOfMemory(OutOfMemoryError error) {
        if (getContext() instanceof OutOfMemoryErrorHandler) {
            ((OutOfMemoryErrorHandler) getContext()).onOutOfMemoryError();
        }
    }

    @Override
    public void onSheetReady(RenderedSheet sheet) {
        if (sheet == contentOperator.getCurrentSheet()) {
            updateViewport();
            if (progressDialogManager != null) {
                progressDialogManager.dismiss(ProgressDialogManager$Situation.DRAWING_CURRENT);
                if (firstSheetPending && contentOperator.pageNoManager != null && contentOperator.pageNoManager.isAllFinalized()) {
                    firstSheetPending = false;
                    progressDialogManager.dismiss(ProgressDialogManager$Situation.BOOK_CREATION);
                }
            }
        }
        invalidate();
    }

    @Override
    public void onSheetUpdated() {
        invalidate();
    }

    @Override
    public void onBadContent() {
        if (progressDialogManager != null) {
            progressDialogManager.dismiss(ProgressDialogManager$Situation.BOOK_CREATION);
        }
        if (badContentListener != null) {
            badContentListener.onBadContent();
        }
    }

    @Override
    public void onReadyChanged(boolean ready) {
        firstSheetPending = ready;
        if (progressDialogManager != null && !ready) {
            progressDialogManager.dismiss(ProgressDialogManager$Situation.BOOK_CREATION);
        }
        placer.progressionDirection = contentOperator.progressionDirection;
        placer.updateMatrices();
        invalidate();
    }

    @Override
    public void onSeekComplete(int page) {
        ContentOperatorProxy proxy = contentOperator;
        if (proxy.isPageInRange(openingPage)) {
            page = openingPage;
        }
        openingPage = Integer.MIN_VALUE;
        proxy.clearSheets();
        proxy.targetPage = page;
        proxy.operatorHandler.sendWithArgs(1, page, 0);
        proxy.tiler.setCurrentIndex(page);
        proxy.isCurrentReady();
        afterPageChange();
    }

    @Override
    public void onPaginationStarted() {
        if (progressDialogManager != null) {
            progressDialogManager.show();
        }
    }

    @Override
    public void onPaginationFinished() {
        if (progressDialogManager != null) {
            progressDialogManager.dismiss(ProgressDialogManager$Situation.BOOK_CREATION);
        }
        notifyPageChanged();
        invalidate();
    }

    @Override
    public void onTextSelected(String text) {
        this.selectedText = text;
        this.selectionState = null;
        invalidate();
    }

    @Override
    public void onSelectionChanged(SelectionListener$SelectionState state) {
        this.selectionState = state;
        if (state != null) {
            this.selectedText = state.text;
        }
        invalidate();
    }

    @Override
    public void onTitleChanged(String title) {
        contentOperator.text = title;
    }

    @Override
    public void onWordLookup(String word) {
        this.lookupWord = word;
    }

    /** A link within the book is followed; other URLs are left to the Activity. */
    @Override
    public void onUrlClicked(String url) {
        if (url != null && !Uri.parse(url).isAbsolute()) {
            jumpTo(url);
        }
    }

    @Override
    public void onCustomViewUpdated(CustomViewListener$CustomViewContainer container) {
        this.customView = container;
        invalidate();
    }

    @Override
    public void onMotionEvent(BookContentMotionEvent event) {
        if (event.type == BookContentMotionEvent.EventType.LINK) {
            onUrlClicked(event.linkTarget);
        }
    }

    @Override
    public void onMessage(ContentMessage message) {
        this.lastMessage = message;
    }

    // ---- SheetPlacer$Callback ----

    @Override
    public void onScrollUpdated() {
        onScaleUpdated();
    }

    @Override
    public void onAnimationEnd() {
        updateViewport();
        invalidate();
    }

    @Override
    public void onZoomEnd() {
        updateViewport();
        invalidate();
    }

    @Override
    public void onEdgeReached() {
        invalidate();
    }

    /** A slide or a drag has reached the neighbouring sheet. */
    @Override
    public void onScrollToSheet(LogicalDirection direction) {
        switchSheet(direction);
    }

    @Override
    public boolean canScrollForward() {
        return pinchEnabled;
    }

    @Override
    public boolean canScrollBackward() {
        return pinchEnabled;
    }

    @Override
    public void onFlingEnd() {
        invalidate();
    }

    @Override
    public boolean canScroll(LogicalDirection direction) {
        return Boolean.TRUE.equals(contentOperator.movePage(direction, false));
    }

    @Override
    public void onAnimationStateChanged(boolean on) {
        invalidate();
    }

    /** Where the neighbouring sheet in direction is drawn, or null when there is none. */
    @Override
    public Rect getRectAt(LogicalDirection direction, int px, int py) {
        RenderedSheet sheet = direction == LogicalDirection.FORWARD
                ? contentOperator.getNextSheet() : contentOperator.getPreviousSheet();
        if (sheet == null) {
            return null;
        }
        Rect rect = new Rect();
        sheetRect(sheet, direction == LogicalDirection.FORWARD ? 1 : -1).round(rect);
        return rect;
    }

    /**
     * The engine asks whether a drag scrolls the sheet (SheetPlacer's onScroll): at any scale, so a
     * drag past the sheet's edge turns the page when the finger leaves (SheetScaleScroller.fling).
     */
    @Override
    public boolean isZoomed() {
        return true;
    }

    /** Whether the sheet is shown larger than the view. */
    private boolean isScaled() {
        return placer.scaleScroller.scale > 1.0f;
    }

    @Override
    public void onScrollStateChanged(PageView$ScrollState state) {
        contentOperator.setScrollState(state);
    }
}
