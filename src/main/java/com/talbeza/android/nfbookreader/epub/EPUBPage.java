/*
 * Represents one page of an EPUB chapter. It maps points between view coordinates and the
 * chapter's layout coordinates through the PageLayout that initLayout creates once. Text, link,
 * path, index and colour queries go to the Callback after the point has been converted. The nested
 * PageState wraps a ChapterState and converts coordinates in both directions for drawing, hit
 * tests, touches, selections and user events. The page and its state share the layout and the
 * scroll fields, and most coordinate queries return null until initLayout has run with a non-null
 * paper size.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.LockToken;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderingParameter;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.android.nfbookreader.rendering.SingleTapHandler;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.ViewportProperties;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.rendering.Page$AbstractState;
import com.talbeza.android.nfbookreader.rendering.SelectionListener$ForwardingSelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionListener$SelectionState;
import com.talbeza.android.nfbookreader.rendering.Sheet$AnomalyPageSizeDetector;
import com.talbeza.android.nfbookreader.rendering.UserEventListener$ForwardingUserEventListener;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSpread;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionLayout;

/**
 * epubのページを保持するクラス
 */
final class EPUBPage extends Page {
    /**
     * Chapter-level services the page delegates to. Points passed to its lookup methods are
     * already in layout coordinates, and Rect arguments are the layout's pageRect or null.
     */
    public interface Callback {
        String getTextAt(PointF point);
        LinkTarget getNoteAt(PointF point);
        LinkTarget getLinkAt(PointF point);
        boolean isReady();
        int getBackgroundColor();
        String getTextIn(Rect area);
        ChapterState getChapterState();
        Index findIndex(Rect pageArea);
        void prepare();
        void drawPage(Canvas canvas, int page, PhysicalPageSide displaySide);
        Path getPathAt(PointF point);
    }

    /**
     * Per-state handle on the chapter renderer. As a LockToken it is released together with the
     * PageState that owns it.
     */
    public interface ChapterState extends LockToken {
        void loadPage(String url, int pageNumber);
        boolean hitTest(Rect pageRect, PointF point);
        void resume();
        DrawResult draw(Canvas canvas, boolean draft);
        void cancel();
        void setScrollState(PageView$ScrollState newState);
        void dispatchMotionEvent(RelocatedMotionEvent e);
        void setSelectionListener(SelectionListener listener);
        void dispatchSelection(SelectionMotionEvent e);
        void setUserEventListener(UserEventListener listener);
    }

    /**
     * EPUBPageのインスタンスを生成するためのビルダーパターン。
     *
     * インスタンスのフィールドはfinalとするため、EPUBPageのコンストラクタはビルダを引数にとるprivateなものとする。
     */
    public static final class Builder {
        /**
         * The callback and dropShadows are dereferenced without null checks, so both must be set
         * before the page is constructed.
         */
        public EPUBPage.Callback callback;  // !null
        public int pageIndex;
        public PageProgressionDirection direction;
        public PhysicalPageSide physicalSide;
        public ChapterLayout chapterLayout;
        /**
         * Optional; when it is null the page shows only the background colour until the chapter
         * can be drawn.
         */
        public LoadingImage$Builder loadingImageBuilder;
        public DropShadowSet dropShadows;  // !null
    }

    final int pageIndex;
    private final PhysicalPageSide physicalSide;
    final LogicalPageSide logicalSide;
    /**
     * Can differ from physicalSide when the chapter is not a spread, so layout and drawPage use
     * this value and not physicalSide.
     */
    final PhysicalPageSide displaySide;  // このページのレイアウトに最終的に使用される見開き位置

    final Callback callback;
    private final DropShadowSet dropShadows;
    final ChapterLayout chapterLayout;
    final LoadingImage loadingImage;

    /**
     * Stays null until initLayout and is then fixed. Readers copy it into a local so one
     * consistent value is used for a whole call.
     */
    volatile PageLayout layout;

    PageView$ScrollState scrollState;
    /** 直前と同じスクロール状態が再設定されたかどうか */
    boolean scrollSettled = false;
    /**
     * Only affects the drop shadow chosen by getDropShadow when the chapter has a page-side
     * override.
     */
    boolean spread;

    EPUBPage(Builder builder) {
        callback = builder.callback;
        pageIndex = builder.pageIndex;
        physicalSide = builder.physicalSide;
        // The logical side is derived from the builder's physical side and direction, and the
        // loading image below also uses the builder's side rather than the recomputed displaySide.
        logicalSide = builder.physicalSide.toLogical(builder.direction);
        chapterLayout = builder.chapterLayout;
        PhysicalPageSide side = builder.physicalSide;
        // chapterLayout.spreadでなければ、ページ進行方向から表示位置を決め直す
        if (!chapterLayout.spread) {
            // Example: for a non-spread chapter without singleSpread, every page is displayed
            // LEFT; with singleSpread, LEFT_TO_RIGHT or TOP_TO_BOTTOM gives RIGHT and
            // RIGHT_TO_LEFT gives LEFT. Any other direction throws AssertionError.
            if (!chapterLayout.paginationParameter.singleSpread) {
                side = PhysicalPageSide.LEFT;
            } else {
                switch (builder.direction) {
                    case LEFT_TO_RIGHT:
                    case TOP_TO_BOTTOM:
                        side = PhysicalPageSide.RIGHT;
                        break;
                    case RIGHT_TO_LEFT:
                        side = PhysicalPageSide.LEFT;
                        break;
                    default:
                        throw new AssertionError();
                }
            }
        }
        displaySide = side;
        loadingImage = builder.loadingImageBuilder != null ? builder.loadingImageBuilder.setEPUBPageInfo(builder.chapterLayout, builder.physicalSide).build() : null;
        dropShadows = builder.dropShadows;
    }

    @Override
    protected Page$AbstractState createState() {
        return new PageState(this, callback.getChapterState());
    }

    /**
     * Takes layout-space coordinates and tests them against pageRect. Unlike Rect.contains, both
     * the right and bottom edges count, so x == r.right is inside. Returns false before
     * initLayout.
     */
    public boolean containsPoint(int x, int y) {
        PageLayout layout = this.layout;
        if (layout == null) {
            return false;
        }
        Rect r = layout.pageRect;
        return r.left <= x && x <= r.right && r.top <= y && y <= r.bottom;
    }

    @Override
    public String getTitle() {
        PageLayout layout = this.layout;
        if (layout == null) {
            return "";
        }
        // Returns the chapter text inside the page rectangle, with a null result turned into an
        // empty string.
        String text = callback.getTextIn(layout.pageRect);
        if (text == null) {
            text = "";
        }
        return text;
    }

    @Override
    public int getPageNumber() {
        return pageIndex;
    }

    @Override
    public String getTextAt(PointF pointF) {
        // Each point query converts the view point first, so a point outside the mapped page
        // returns null without asking the callback.
        pointF = toLayoutPoint(pointF);
        if (pointF == null) {
            return null;
        }
        return callback.getTextAt(pointF);
    }

    @Override
    public LinkTarget getLinkTargetAt(PointF p) {
        PointF p2 = toLayoutPoint(p);
        if (p2 == null) {
            return null;
        }
        // Resolves through the callback's note lookup, while getLinkAt below uses its link lookup.
        return callback.getNoteAt(p2);
    }

    @Override
    public LinkTarget getLinkAt(PointF pointF) {
        pointF = toLayoutPoint(pointF);
        if (pointF == null) {
            return null;
        }
        return callback.getLinkAt(pointF);
    }

    @Override
    public TextAndIndex getTextAndIndexAt(PointF pointF) {
        return null;
    }

    @Override
    public RectF getBounds() {
        // The shadow widens the page-size rectangle, so the bounds are larger than getSize by the
        // shadow's extent.
        DropShadow shadow = getDropShadow();
        RectF bounds = getSize().toRectF();
        shadow.expand(bounds);
        return bounds;
    }

    @Override
    public int[] getIndicesAt(PointF pointF) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLength() {
        int color = callback.getBackgroundColor();
        // The page background colour; 0 (no renderable chapter) is reported as -1, the colour
        // draw passes to fillCanvas.
        return color == 0 ? -1 : color;
    }

    @Override
    public Index getIndex() {
        // initLayoutされるまでlayout==null
        PageLayout layout = this.layout;
        // Before initLayout the callback receives a null area and must still return an Index,
        // because the result is dereferenced.
        Rect pageArea;
        if (layout != null) {
            pageArea = layout.pageRect;
        } else {
            pageArea = null;
        }
        Index index = callback.findIndex(pageArea);
        // Keeps reference, title and level from the callback but replaces the page number with
        // this page's index.
        return new Index(pageIndex, index.reference, index.title, index.level);
    }

    boolean hasLayout() {
        // Without a layout this waits for the callback to get ready, which runs initLayout; it is
        // true only once layout is set.
        return layout != null || callback.isReady() && layout != null;
    }

    @Override
    public Size2D getSize() {
        // Before a layout exists, the chapter's nominal page size stands in for the laid-out size.
        return !hasLayout() ? chapterLayout.pageSize : layout.pageSize;
    }

    DropShadow getDropShadow() {
        // Without a page-side override the standard shadow applies. Otherwise a non-spread page
        // gets the full shadow, and a spread page gets the shadow matching its physical side.
        if (!chapterLayout.hasPageSideOverride) {
            return dropShadows.standard;
        }
        if (!spread) {
            return dropShadows.full;
        }
        switch (physicalSide) {
            case LEFT:
                return dropShadows.left;
            case RIGHT:
                return dropShadows.right;
            case SPREAD:
                return dropShadows.full;
            default:
                throw new AssertionError();
        }
    }

    @Override
    public int getLayoutType() {
        // LANDSCAPE gives 0 and PORTRAIT gives 1. For any other orientation, a DOUBLE page spread
        // gives 0 and anything else gives -1.
        switch (chapterLayout.spreadSpec.deviceOrientation) {
            case LANDSCAPE:
                return 0;
            case PORTRAIT:
                return 1;
            default:
                return chapterLayout.spreadSpec.pageSpread == SpreadLayoutSpec$PageSpread.DOUBLE ? 0 : -1;
        }
    }

    @Override
    public void recycle() {
        callback.prepare();
    }

    public void initLayout(Rect paperSize) {
        // Only the first call with a non-null paper size builds the layout; later calls leave it
        // unchanged even if the paper size differs.
        if (layout != null || paperSize == null) {
            return;
        }

        layout = new PageLayout(chapterLayout, paperSize, physicalSide, displaySide, false);
    }

    /** 事前にhasLayoutを呼んで確認される */
    @Override
    public Path getPathAt(PointF p) {
        p = toLayoutPoint(p);
        if (p == null) {
            return null;
        }
        // The callback returns the path in layout coordinates. It is transformed in place to view
        // coordinates, so the returned object is modified.
        Path path = callback.getPathAt(p);
        if (path == null) {
            return null;
        }
        Matrix m = layout.transform;
        path.transform(m);
        return path;
    }

    @Override
    public Object getTag() {
        PaginationParameter para = chapterLayout.paginationParameter;
        // Returns the chapter only when there is no pageViewType and it is not the case that
        // singleSpread is false while syntheticSpreadDisabled is true. For example, singleSpread
        // false with syntheticSpreadDisabled true yields null.
        return !(para.pageViewType != null || !para.singleSpread && para.syntheticSpreadDisabled) ? chapterLayout.chapter : null;
    }

    @Override
    public ScaleSetting getScaleSetting() {
        ScaleSetting scaleSetting;
        ViewportProperties viewport = chapterLayout.spreadSpec.viewport;
        if (viewport == null) {
            scaleSetting = null;
        } else {
            // Viewport scale values are narrowed from double to float. Without a viewport no scale
            // setting is offered.
            scaleSetting = new ScaleSetting((float) viewport.initialScale,
                    (float) viewport.minimumScale,
                    (float) viewport.maximumScale,
                    viewport.userScalable);
        }
        return scaleSetting;
    }

    /** @return レイアウト未決定時、または点がページの範囲外ならnull */
    PointF toLayoutPoint(PointF point) {
        if (!hasLayout()) {
            return null;
        }
        PageLayout layout = this.layout;
        // mappedRect is the page in view coordinates, and RectF.contains excludes its right and
        // bottom edges.
        RectF r = layout.mappedRect;
        if (!r.contains(point.x, point.y)) {
            return null;
        }
        float[] values = new float[]{point.x, point.y};
        // The inverse transform maps a view point back to layout space. For example, if the
        // transform scales by 2 and shifts x by 10, the view point (30, 40) becomes (10, 20).
        PageLayout.invertMatrix(layout.transform).mapPoints(values);
        return new PointF(values[0], values[1]);
    }

    static final class PageState extends Page$AbstractState {

        final EPUBPage page;

        private final EPUBPage.ChapterState chapterState;

        private UserEventListener userListener;

        /**
         * Receives touches that fall outside the mapped page, together with the current user
         * listener.
         */
        private final SingleTapHandler tapHandler = new SingleTapHandler();

        public PageState(EPUBPage page, EPUBPage.ChapterState chapterState) {
            super(page);
            this.page = page;
            this.chapterState = chapterState;
        }

        @Override
        public void release() {
            super.release();
            // Releases the chapter state's lock token after the base state, so a released
            // PageState holds no chapter resources.
            chapterState.release();
        }

        @Override
        public DrawResult draw(Canvas canvas, RenderingParameter engineParam, Sheet$AnomalyPageSizeDetector sizeDetector, boolean fast) {
            checkNotReleased();
            // The whole canvas is first filled with the colour from getLength, so areas outside
            // the page show the page background.
            GraphicsUtils.fillCanvas(canvas, page.getLength());

            DrawResult r = drawChapter(canvas, sizeDetector, fast);

            // r is null when the page has no layout yet (or if the chapter state drew nothing),
            // and a loading placeholder is shown instead.
            if (r == null) {
                if (page.loadingImage != null) {
                    RectF area = page.getSize().toRectF();
                    int saveCount = canvas.save();
                    if (canvas.clipRect(area)) {
                        LoadingImage image = page.loadingImage;
                        // The clipped page area is filled with image.index as a colour, and the
                        // drawable's bounds are reapplied on every draw.
                        canvas.drawColor(image.index);

                        if (image.drawable != null) {
                            image.drawable.setBounds(image.bounds);

                            image.drawable.draw(canvas);
                        }
                    }
                    // The clip is restored before the shadow is drawn, because the shadow extends
                    // outside the page area as getBounds shows.
                    canvas.restoreToCount(saveCount);
                    page.getDropShadow().draw(canvas, area);
                }
                r = new DrawResult();
            } else {
                // The shadow is drawn around the page's view-space rectangle before the callback's
                // drawPage pass for this page index and display side.
                page.getDropShadow().draw(canvas, page.layout.mappedRect);
                page.callback.drawPage(canvas, page.pageIndex, page.displaySide);
            }

            return r;
        }

        private DrawResult drawChapter(Canvas canvas, Sheet$AnomalyPageSizeDetector sizeDetector, boolean fast) {
            // The finally block restores the matrix and clips on every exit, including the early
            // return and any exception from the chapter state.
            int saveCount = canvas.save();
            try {
                if (!page.hasLayout()) {
                    return null;
                }
                // The order matters: the viewport is clipped in view space, then the transform
                // switches to layout space, where pageRect is clipped.
                canvas.clipRect(page.layout.viewport);
                canvas.concat(page.layout.transform);
                canvas.clipRect(page.layout.pageRect);

                // 固定レイアウトの右ページが左端以外から描画される場合は異常なページサイズとして通知する
                if (page.chapterLayout.spreadSpec.renditionLayout == SpreadLayoutSpec$RenditionLayout.PREPAGINATED &&
                        page.chapterLayout.spreadSpec.pageSide == SpreadLayoutSpec$PageSide.RIGHT &&
                        page.chapterLayout.paginationParameter.layoutMode == BookEPUB$LayoutMode.PREPAGINATED_ADJOINED &&
                        canvas.getClipBounds().left != 0) {
                    // getClipBounds is read after the transform, so it reports the clip in layout
                    // coordinates. A non-zero left edge for a right-side pre-paginated adjoined
                    // page is reported once per draw.
                    if (sizeDetector != null) {
                        sizeDetector.onAnomalyDetected();
                    }
                }
                return chapterState.draw(canvas, fast);
            } finally {
                canvas.restoreToCount(saveCount);
            }
        }

        @Override
        public boolean hitTest(PointF point) {
            checkNotReleased();
            PageLayout layout = page.layout;
            // The point is converted to layout space, and the chapter's hit test runs only when it
            // lies inside the mapped page.
            return layout != null && (point = page.toLayoutPoint(point)) != null && chapterState.hitTest(layout.pageRect, point);
        }

        @Override
        public void select(String url, int pageNumber) {
            chapterState.loadPage(url, pageNumber);
        }

        @Override
        public void setScrollState(PageView$ScrollState newState) {
            // Setting the same state twice marks the scroll as settled. A different state clears
            // the flag.
            if (page.scrollState == newState) {
                page.scrollSettled = true;
            } else {
                page.scrollSettled = false;
            }
            page.scrollState = newState;
            chapterState.setScrollState(newState);
        }

        @Override
        public void handleMotionEvent(RelocatedMotionEvent event) {
            checkNotReleased();
            // Events go through when scrolling has finished or the state has just changed.
            // Otherwise the event is dropped and the state becomes SCROLL_FINISHED, so the next
            // event goes through. Example: SCROLLING set twice leaves scrollSettled true, so one
            // touch is swallowed.
            if (page.scrollState == PageView$ScrollState.SCROLL_FINISHED || !page.scrollSettled) {
                PointF p2 = page.toLayoutPoint(event.point);
                if (p2 == null) {
                    // Touches outside the page go to the tap handler with userListener, which is
                    // null until setUserEventListener is called.
                    tapHandler.handleTouch(event, userListener);
                    return;
                }
                // The event's point is overwritten in place with layout coordinates, so the
                // caller's event object is changed too.
                PointF originalPoint = event.point;
                originalPoint.x = p2.x;
                originalPoint.y = p2.y;
                chapterState.dispatchMotionEvent(event);
            } else {
                page.scrollState = PageView$ScrollState.SCROLL_FINISHED;
            }
        }

        @Override
        public void setSelectionListener(SelectionListener listener) {
            // 選択範囲をページの座標系に変換してから通知する
            chapterState.setSelectionListener(new SelectionListener$ForwardingSelectionListener(listener) {
                @Override
                public void onSelectionChanged(SelectionListener$SelectionState state) {
                    // Selection bounds arrive in layout space and are mapped in place to view
                    // space. This needs a non-null layout whenever selection callbacks fire.
                    PageLayout layout = page.layout;
                    Matrix m = layout.transform;
                    m.mapRect(state.start.bounds);
                    m.mapRect(state.end.bounds);
                    super.onSelectionChanged(state);
                }
            });
        }

        @Override
        public void handleSelectionEvent(SelectionMotionEvent event) {
            checkNotReleased();
            chapterState.dispatchSelection(event);
        }

        @Override
        public void setUserEventListener(UserEventListener listener) {
            userListener = listener;
            // Motion events reported by the chapter are moved from layout to view coordinates with
            // the forward transform, the opposite of toLayoutPoint, before being forwarded.
            chapterState.setUserEventListener(new UserEventListener$ForwardingUserEventListener(userListener) {
                @Override
                public void onEvent(BookContentMotionEvent event) {
                    MotionEvent motionEvent = event.motionEvent;
                    if (motionEvent != null) {
                        PointF point = new PointF(motionEvent.getX(), motionEvent.getY());
                        float[] values = new float[]{point.x, point.y};
                        page.layout.transform.mapPoints(values);
                        point = new PointF(values[0], values[1]);
                        motionEvent.setLocation(point.x, point.y);
                    }
                    super.onEvent(event);
                }
            });
        }

        @Override
        public void cancel() {
            checkNotReleased();
            chapterState.cancel();
        }

        @Override
        public void resume() {
            checkNotReleased();
            chapterState.resume();
        }

        /**
         * Dispose only cancels chapter work; the chapter state's token is released only by
         * release.
         */
        @Override
        public void dispose() {
            checkNotReleased();
            chapterState.cancel();
        }
    }
}
