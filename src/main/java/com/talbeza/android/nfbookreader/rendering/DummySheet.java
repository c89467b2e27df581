/*
 * Stands in for a single page index: getMinIndex and getMaxIndex both return that index, and every
 * region and bound is the full given size. Its state makes a blank bitmap at that size and draws
 * nothing. Every query for text, links, selection or labels comes back empty or null, so callers
 * get no content from it.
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
 * A blank sheet of the given size standing for the page index when the content has no sheet for
 * it (yet), so that a placeholder can be shown. It holds nothing to select, link or search.
 */
final class DummySheet extends Sheet {
    /**
     * The only page index this sheet covers; it serves as both the minimum and the maximum, so the
     * sheet spans exactly one page.
     */
    private final int index;
    private final Size2D size;

    DummySheet(int index, Size2D size) {
        if (size == null) throw new NullPointerException();
        this.index = index;
        this.size = size;
    }

    @Override
    public final int getMinIndex() {
        return index;
    }

    @Override
    public final int getMaxIndex() {
        return index;
    }

    /**
     * Every state method first calls checkValid, except setScrollState and the two listener
     * setters, which do nothing at all. Each call to createState returns a new anonymous state
     * bound to this sheet.
     */
    @Override
    protected final Sheet$AbstractState createState() {
        return new Sheet$AbstractState(this) {
            // sortKey is ignored; the bitmap depends only on the requested output size and this
            // sheet's size.
            @Override
            public Bitmap renderBitmap(int sortKey, Size2D outputSize) {
                checkValid();
                return Sheet.createBitmap(outputSize, size);
            }

            // The no-argument DrawResult is GOOD, scaled PLAIN, and holds a future that nothing
            // ever sets. The caller therefore never schedules a redraw for a better image of this
            // sheet.
            @Override
            public DrawResult draw(Canvas canvas, boolean doDrawGutter, RenderingParameter param) {
                checkValid();
                // Nothing but the white background the caller has filled in.
                return new DrawResult();
            }

            // dispose and reset have nothing to stop or clear, because the state holds no
            // selection, playback or tiles.
            @Override
            public void dispose() {
                checkValid();
            }

            @Override
            public void reset() {
                checkValid();
            }

            @Override
            public void setScrollState(PageView$ScrollState scrollState) {
            }

            @Override
            public void onMotionEvent(RelocatedMotionEvent event) {
                checkValid();
            }

            @Override
            public void onSelectionMotion(SelectionMotionEvent event) {
                checkValid();
            }

            @Override
            public void setSelectionListener(SelectionListener listener) {
            }

            @Override
            public void setUserEventListener(UserEventListener listener) {
            }

            @Override
            public void setSearchHighlight(String keyword, int page) {
                checkValid();
            }

            @Override
            public boolean handleTap(PointF point) {
                checkValid();
                return false;
            }
        };
    }

    @Override
    public final RectF getBounds() {
        return size.toRectF();
    }

    @Override
    public final Size2D getSize() {
        return size;
    }

    @Override
    public final Rect[] getRegions() {
        // A single region that covers the whole sheet, from the origin to the given size.
        return new Rect[] {size.toRect()};
    }

    @Override
    public final int countPages(boolean isVersoLeft) {
        // Zero for either value of isVersoLeft: the placeholder is counted as holding no pages.
        return 0;
    }

    @Override
    public final int getLayoutType() {
        return 0;
    }

    @Override
    public final Object getTag() {
        return null;
    }

    @Override
    public final ScaleSetting getScaleSetting() {
        return null;
    }

    @Override
    public final Index indexAt(PointF point) {
        // The point is ignored. Any position on the sheet maps to an Index built from the sheet's
        // page index, with its other two arguments null.
        return new Index(index, null, null);
    }

    @Override
    public final List<Index> getIndexes() {
        // Passing a null point is fine here because indexAt never reads it. The list always has
        // exactly one entry.
        return Collections.singletonList(indexAt(null));
    }

    @Override
    public final LinkTarget linkAt(PointF point) {
        return null;
    }

    @Override
    public final LinkTarget imageLinkAt(PointF point) {
        return null;
    }

    @Override
    public final TextAndIndex textAt(PointF point) {
        return null;
    }

    @Override
    public final int[] getCharOffsets(PointF point) {
        return null;
    }

    @Override
    public final String selectedText(PointF point) {
        return null;
    }

    @Override
    public final Path getSelectionPath(PointF point) {
        return null;
    }

    @Override
    public final String getLabel(int pageNumber) {
        // An empty label for any page number, since the placeholder has nothing to name.
        return "";
    }

    /**
     * There is nothing to free: the sheet keeps no bitmap, and the bitmaps its state renders are
     * returned to the caller.
     */
    @Override
    public final void release() {
    }
}
