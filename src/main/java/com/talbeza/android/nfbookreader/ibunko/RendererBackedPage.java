/*
 * Presents one page of an IBunkoBook as a Page by handing drawing, sizing, link hits and text
 * lookups to the book's renderer, keyed by the page index. Layout follows from getPageType, which
 * asks the renderer and passes the callback's bookmark flag. getPageSide and getAlign turn that
 * type into a sheet side and an alignment through the book's default progression direction, and
 * draw passes both to renderPage. Text, index and hit-index queries need a RendererAozora
 * renderer. The page state's interaction hooks do nothing, and several queries return null or
 * fixed values.
 */
package com.talbeza.android.nfbookreader.ibunko;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.PhysicalDirection;
import com.talbeza.android.nfbookreader.Renderer$Align;
import com.talbeza.android.nfbookreader.Renderer$PageSideType;
import com.talbeza.android.nfbookreader.Renderer$PageType;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.aozora.RendererAozora;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.Page$AbstractState;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.RenderingParameter;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;
import com.talbeza.android.nfbookreader.rendering.SelectionListener;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.Sheet$AnomalyPageSizeDetector;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;

import java.io.Serializable;

/**
 * A page which is backed by a PreanalyzingRenderer.
 */
public final class RendererBackedPage<R extends PreanalyzingRenderer> extends Page {
    
    /**
     * Supplies the flag that getPageType passes to the renderer, so side, alignment and the
     * fallback size all depend on its answer.
     */
    public interface Callback {
        /**
         * True when the page is shown alone as a spread (a bookmarked first page).
         */
        boolean isFirstPageBookmarked(int pageIndex);
    }

    /**
     * Book whose renderer answers every page query; it is checked for null in the constructor and
     * never reassigned.
     */
    final IBunkoBook<R> book;

    /**
     * Index of this page in the renderer, also returned as the page number.
     */
    final int pageIndex;

    private final Callback callback;

    /**
     * A null page type gives null as well, and so does any type that has no direction.
     */
    private static LogicalDirection toLogicalDirection(Renderer$PageType pt) {
        LogicalDirection d = null;
        if (pt != null) {
            switch (pt) {
            case BACKWARD:
                d = LogicalDirection.BACKWARD;
                break;
            case FORWARD:
                d = LogicalDirection.FORWARD;
                break;
            default: // SPREAD and UNKNOWN have no logical direction
                break;
            }
        }
        return d;
    }

    /**
     * A null book fails here at once, so later renderer lookups need no check; the callback is
     * stored unchecked and is first used when getPageType runs.
     */
    public RendererBackedPage(final int pageIndex, final IBunkoBook<R> book, final Callback callback) {
        if (book == null) {
            throw new NullPointerException();
        }
        this.pageIndex = pageIndex;
        this.book = book;
        this.callback = callback;
    }

    @Override
    protected final Page$AbstractState createState() {
        return new Page$AbstractState(this) {
            
            @Override
            public void dispose() {
            }

            @Override
            public DrawResult draw(Canvas canvas, RenderingParameter r, Sheet$AnomalyPageSizeDetector ignored, boolean ignored2) {
                // Fails on a released state before touching the renderer; the anomaly detector and
                // the boolean argument are not used.
                checkNotReleased();
                // Renders straight into the parameter's bitmap at its scale and region, with side
                // and alignment worked out from the current page type; the returned result carries
                // nothing extra.
                book.renderer.renderPage(r.bitmap, pageIndex, getPageSide(), r.scale, r.region, getAlign());
                return new DrawResult();
            }

            @Override
            public void handleMotionEvent(RelocatedMotionEvent e) {
            }

            @Override
            public void handleSelectionEvent(SelectionMotionEvent e) {
            }

            @Override
            public boolean hitTest(PointF p) {
                return false;
            }

            @Override
            public void select(String startText, int fromBack) {
            }

            @Override
            public void setScrollState(PageView$ScrollState s) {
            }

            @Override
            public void setSelectionListener(SelectionListener l) {
            }

            @Override
            public void setUserEventListener(UserEventListener l) {
            }

            @Override
            public void cancel() {
            }
        };
    }

    @Override
    public void recycle() {
    }

    @Override
    public Path getPathAt(PointF p) {
        return null;
    }

    @Override
    public LinkTarget getLinkAt(PointF p) {
        // The point's coordinates go to the renderer unchanged.
        final float x = p.x;
        final float y = p.y;
        // page side and alignment are evaluated, but the hit test does not take them
        getPageSide();
        getAlign();
        return book.renderer.hitLink(pageIndex, x, y);
    }

    @Override
    public LinkTarget getLinkTargetAt(PointF p) {
        return null;
    }

    @Override
    public RectF getBounds() {
        // The bounds come from getSize, so they follow the same fallback when the renderer has no
        // page yet.
        return getSize().toRectF();
    }

    @Override
    public int getPageNumber() {
        return pageIndex;
    }

    @Override
    public Size2D getSize() {
        // Uses the renderer's measured size once the page exists; otherwise it estimates from the
        // view: a spread in two-page mode is twice the view width, so a 600x800 view gives
        // 1200x800, and any other case gives 600x800.
        if (book.renderer.hasPage(pageIndex)) {
            return book.renderer.getPageSize(pageIndex);
        } else {
            final int width = book.renderer.viewWidth;
            final int height = book.renderer.viewHeight;
            if (book.renderer.singlePage || getPageType() != Renderer$PageType.SPREAD) {
                return new Size2D(width, height);
            } else {
                return new Size2D(width * 2, height);
            }
        }
    }

    @Override
    public String getTextAt(PointF p) {
        return null;
    }

    public Renderer$PageType getPageType() {
        // Asks the renderer on every call, with whether the callback reports this page as a
        // bookmarked first page; nothing is cached.
        return book.renderer.getPageTypeAt(pageIndex, callback.isFirstPageBookmarked(pageIndex));
    }
    
    @Override
    public TextAndIndex getTextAndIndexAt(PointF p) {
        // The point is ignored: the whole page text comes back with the range 0 to its length, or
        // null when the renderer is not a RendererAozora or has no text.
        String text = book.renderer instanceof RendererAozora ? ((RendererAozora) book.renderer).getPageText(pageIndex) : null;
        return text == null ? null : new TextAndIndex(text, 0, text.length());
    }
    
    @Override
    public int[] getIndicesAt(PointF p) {
        if (!(book.renderer instanceof RendererAozora)) {
            throw new UnsupportedOperationException();
        }
        // Coordinates are cut to int before the lookup, so 12.9 becomes 12.
        return ((RendererAozora) book.renderer).getIndicesAt(pageIndex, (int) p.x, (int) p.y);
    }

    @Override
    public int getLength() {
        // Reports the renderer's total page count, not a length within this page.
        return book.renderer.getPageCount();
    }

    @Override
    public Index getIndex() {
        final String subtitle;
        // For a RendererAozora the box position is read as an int array holding a line number,
        // then an offset into that line.
        final Serializable i = book.boxPosition(pageIndex);
        if (!(book.renderer instanceof RendererAozora)) { // avoiding class cast exception
            subtitle = null;
        } else {
            final RendererAozora r = (RendererAozora) book.renderer;
            final String line = r.getLineText(((int[]) i)[0]);
            // The subtitle is the line from that offset on; a missing line or an offset past its
            // end gives null, so for line "abcdef" offset 2 gives "cdef", offset 6 gives "" and
            // offset 7 gives null.
            subtitle = ((line == null) || (line.length() < ((int[]) i)[1])) ?
                null : line.substring(((int[]) i)[1]);
        }
        return new Index(pageIndex, i, subtitle);
    }

    @Override
    public Object getTag() {
        // Page content is requested only once the renderer is ready; before that the tag is null.
        return book.renderer.isReady() ?
            book.renderer.getPageContent(pageIndex) :
            null;
    }

    @Override
    public int getLayoutType() {
        return -1;
    }

    @Override
    public ScaleSetting getScaleSetting() {
        return null;
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the side of the sheet on which this page is drawn.
     */
    public Renderer$PageSideType getPageSide() {
        final Renderer$PageSideType pdst;
        // In single-page mode the page always goes on the left side, and a spread covers both
        // sides.
        if (book.renderer.singlePage) {
            pdst = Renderer$PageSideType.LEFT;
        } else {
            final Renderer$PageType pt = getPageType();
            if (pt == Renderer$PageType.SPREAD) {
                pdst = Renderer$PageSideType.BOTH;
            } else {
                final LogicalDirection ld = toLogicalDirection(pt);
                // Any other type becomes a logical direction and then a physical one through the
                // book's default progression direction, so a forward page may land on either side
                // depending on that direction.
                final PhysicalDirection pd = IBunkoBook.defaultProgressionDirection().toPhysical(ld);

                switch (pd) {
                case LEFT:
                    pdst = Renderer$PageSideType.LEFT;
                    break;
                case RIGHT:
                    pdst = Renderer$PageSideType.RIGHT;
                    break;
                // Any other physical direction leaves the side null.
                default:
                    pdst = null;
                    break;
                }
            }
        }
        return pdst;
    }

    /**
     * Returns the alignment of this page's content within its side of the sheet.
     */
    public Renderer$Align getAlign() {
        final Renderer$Align align;
        // Single-page mode and spreads are both centered.
        if (book.renderer.singlePage) {
            align = Renderer$Align.CENTER;
        } else {
            final Renderer$PageType pt = getPageType();
            if (pt == Renderer$PageType.SPREAD) {
                align = Renderer$Align.CENTER;
            } else {
                final LogicalDirection ld = toLogicalDirection(pt);
                final PhysicalDirection pd = IBunkoBook.defaultProgressionDirection().toPhysical(ld);

                // A page on one side of a two-page sheet is aligned toward the middle: a left-side
                // page aligns right and a right-side page aligns left.
                switch (pd) {
                case LEFT:
                    align = Renderer$Align.RIGHT;
                    break;
                case RIGHT:
                    align = Renderer$Align.LEFT;
                    break;
                default:
                    align = null;
                    break;
                }
            }
        }
        return align;
    }
}
