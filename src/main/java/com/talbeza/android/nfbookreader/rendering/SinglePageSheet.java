/*
 * Maps one page onto a sheet whose coordinates may be shifted right by one page width. Sheet
 * points go through toPage before they reach the page, and selection paths coming back are shifted
 * forward again, so callers work only in sheet coordinates. createState wraps the page's own state
 * in a Sheet$AbstractState that forwards drawing, motion and selection calls to it, most of them
 * after checkValid. Releasing the sheet recycles the page, while releasing an acquired state
 * releases only the page state.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;

import java.util.Collections;
import java.util.List;

/**
 * A sheet showing one page, made by SheetFactory$StandardSheetFactory for a spread page or a page
 * without a facing page. With offsetX the page is drawn at that x, leaving the other half of the
 * spread empty.
 */
final class SinglePageSheet extends Sheet {
    final Page page;
    /**
     * The x where the page starts on the sheet; it is nonzero only when onRight and keepHalf are
     * both set.
     */
    private final int offsetX;
    /**
     * Width of the blank half: the page's own width with keepHalf, otherwise 0; getSize adds it to
     * the page width.
     */
    private final int emptyWidth;

    SinglePageSheet(Page page, boolean onRight, boolean keepHalf) {
        if (page == null) throw new NullPointerException("page");
        this.page = page;
        // Example: a 600-wide page with onRight and keepHalf gets emptyWidth 600 and offsetX 600,
        // so the sheet is 1200 wide and the page covers x 600 to 1200; with keepHalf but not
        // onRight, offsetX is 0 and the blank half lies to the right.
        this.emptyWidth = keepHalf ? page.getSize().width : 0;
        this.offsetX = onRight ? emptyWidth : 0;
    }

    /**
     * Turns a sheet point into a new page point and leaves the caller's point untouched; null
     * stays null, so page lookups receive null. With offsetX 600, sheet x 700 becomes page x 100.
     */
    private PointF toPage(PointF point) {
        if (point == null) {
            return null;
        }
        return new PointF(point.x - offsetX, point.y);
    }

    /**
     * Minimum and maximum are the same page number, so containsIndex matches that one number only.
     */
    @Override
    public final int getMinIndex() {
        return page.getPageNumber();
    }

    @Override
    public final int getMaxIndex() {
        return page.getPageNumber();
    }

    @Override
    protected final Sheet$AbstractState createState() {
        // Without a page state there is no sheet state: null here makes acquireState return null
        // as well.
        final Page$State state = page.acquireState();
        if (state == null) {
            return null;
        }
        return new Sheet$AbstractState(this) {
            // Set by handleTap and cleared by dispose; setSearchHighlight reaches the page only
            // while it is set.
            private boolean selecting = false;

            @Override
            public Bitmap renderBitmap(int sortKey, Size2D outputSize) {
                checkValid();
                Size2D size = page.getSize();
                Bitmap bitmap = Sheet.createBitmap(outputSize, size);
                Canvas canvas = new Canvas(bitmap);
                // The bitmap covers only the page, not any empty half. Example: a 600x800 page
                // into 300x300 gives min(0.5, 0.375) = 0.375, a 225x300 bitmap and scale 300/800 =
                // 0.375.
                float scale = (float) bitmap.getHeight() / size.height;
                canvas.scale(scale, scale);
                state.draw(canvas, new RenderingParameter(
                        new com.talbeza.android.nfbookreader.PageBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), 1.0F),
                        scale, new RectF(0F, 0F, bitmap.getWidth(), bitmap.getHeight())), null, false);
                return bitmap;
            }

            @Override
            public DrawResult draw(Canvas canvas, boolean doDrawGutter, RenderingParameter param) {
                checkValid();
                // Drawing is shared with TwoPageSheet.drawPage, which is given offsetX and no
                // second page or state.
                return TwoPageSheet.drawPage(canvas, param, page, state, offsetX, null, false);
            }

            @Override
            public void dispose() {
                checkValid();
                // Cancels what the page state started; unlike release, this state stays usable
                // afterward.
                state.cancel();
                selecting = false;
            }

            @Override
            public void reset() {
                checkValid();
                // reset maps to the page state's dispose, not to this state's dispose.
                state.dispose();
            }

            @Override
            public void setScrollState(PageView$ScrollState scrollState) {
                state.setScrollState(scrollState);
            }

            @Override
            public void onMotionEvent(RelocatedMotionEvent event) {
                checkValid();
                // The event's own point is shifted in place into page coordinates, so the caller
                // sees the moved point afterward.
                event.point.offset(-offsetX, 0);
                state.handleMotionEvent(event);
            }

            @Override
            public void onSelectionMotion(SelectionMotionEvent event) {
                checkValid();
                event.point.offset(-offsetX, 0);
                state.handleSelectionEvent(event);
            }

            @Override
            public void setSelectionListener(SelectionListener listener) {
                state.setSelectionListener(listener);
            }

            @Override
            public void setUserEventListener(UserEventListener listener) {
                state.setUserEventListener(listener);
            }

            @Override
            public void setSearchHighlight(String keyword, int pageNo) {
                checkValid();
                if (selecting) {
                    state.select(keyword, pageNo);
                }
            }

            @Override
            public boolean handleTap(PointF point) {
                checkValid();
                // The flag is set even when the hit test finds nothing at the point.
                selecting = true;
                return state.hitTest(toPage(point));
            }

            @Override
            public void release() {
                // Marking this token released first makes later calls that run checkValid throw;
                // only then is the page state released.
                super.release();
                state.release();
            }
        };
    }

    @Override
    public final RectF getBounds() {
        // Copies the page bounds so that shifting them leaves the page's own rectangle unchanged.
        RectF bounds = new RectF(page.getBounds());
        bounds.offset(offsetX, 0);
        return bounds;
    }

    @Override
    public final Size2D getSize() {
        Size2D size = page.getSize();
        return new Size2D(size.width + emptyWidth, size.height);
    }

    @Override
    public final Rect[] getRegions() {
        Rect r = page.getSize().toRect();
        r.offset(offsetX, 0);
        return new Rect[] {r};
    }

    @Override
    public final int countPages(boolean isVersoLeft) {
        return page.getLength();
    }

    @Override
    public final int getLayoutType() {
        return page.getLayoutType();
    }

    @Override
    public final Object getTag() {
        return page.getTag();
    }

    @Override
    public final ScaleSetting getScaleSetting() {
        return page.getScaleSetting();
    }

    @Override
    public final Index indexAt(PointF point) {
        return page.getIndex();
    }

    @Override
    public final List<Index> getIndexes() {
        return Collections.singletonList(page.getIndex());
    }

    @Override
    public final LinkTarget linkAt(PointF point) {
        return page.getLinkAt(toPage(point));
    }

    @Override
    public final LinkTarget imageLinkAt(PointF point) {
        return page.getLinkTargetAt(toPage(point));
    }

    @Override
    public final TextAndIndex textAt(PointF point) {
        return page.getTextAndIndexAt(toPage(point));
    }

    @Override
    public final int[] getCharOffsets(PointF point) {
        return page.getIndicesAt(toPage(point));
    }

    @Override
    public final String selectedText(PointF point) {
        return page.getTextAt(toPage(point));
    }

    @Override
    public final Path getSelectionPath(PointF point) {
        Path path = page.getPathAt(toPage(point));
        // A null path or an unshifted sheet needs no copy; otherwise the page path is offset into
        // a new Path in sheet coordinates, and the page's own path stays as it was.
        if (path == null || offsetX == 0) {
            return path;
        }
        Path translated = new Path();
        path.offset(offsetX, 0, translated);
        return translated;
    }

    @Override
    public final String getLabel(int pageNumber) {
        // Any number other than this page's gives an empty label, not null.
        return page.getPageNumber() == pageNumber ? page.getTitle() : "";
    }

    @Override
    public final void release() {
        // Recycles the page itself, apart from releasing any state acquired from this sheet.
        page.recycle();
    }
}
