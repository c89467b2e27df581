/*
 * Works out, once at construction, where a single page rectangle lands on screen: a scroll
 * direction, a Matrix from page coordinates to view coordinates, the mapped page rectangle and an
 * integer viewport. Fixed-layout pages first choose a scroll direction from the chapter's page
 * view type or, for pre-paginated content, by comparing the page's aspect ratio with one built
 * from the pagination parameters. A scrolling page is scaled against a destination sized from
 * those parameters, and its mapped bounds become the viewport. Otherwise the chapter's viewport is
 * adjusted for reflowable height, reflow margins or the side of an adjoined spread, and the page
 * is fitted into it. The constructor sets every field.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionLayout;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionSpread;

/**
 * Specifies how a page of the book should be arranged, using 2D matrix calculations.
 */
/* package */ final class PageLayout {
    /* package */ final Matrix transform;
    /* package */ final RectF mappedRect;
    /* package */ final Rect viewport;
    /**
     * NOT_SCROLL unless the fixed-layout rules below pick HORIZONTAL or VERTICAL; it decides which
     * of the two constructor branches builds the transform.
     */
    private final ImageScrollDirectionType scrollDirection;
    /* package */ final Size2D pageSize;
    /**
     * Kept as given and never copied, so later changes to the caller's Rect show through this
     * field.
     */
    final Rect pageRect;

    /**
     * A non-reflowable page reads paginationParameter and spreadSpec, and a page in an adjoined
     * spread switches on side, so those must be non-null in those cases; marginSide may be null.
     */
    public PageLayout(ChapterLayout chapterLayout, final Rect pageRect, PhysicalPageSide side, PhysicalPageSide marginSide, boolean reflowable) {
        this.pageRect = pageRect;

        ImageScrollDirectionType scrollDirection = ImageScrollDirectionType.NOT_SCROLL;
        if (!reflowable) {
            PaginationParameter params = chapterLayout.paginationParameter;
            BookEPUB$OMFPageViewType pvType = params.pageViewType;
            // When portrait equals doublePage, portrait gives HORIZONTAL and the opposite
            // gives VERTICAL. Otherwise the spread spec decides, and reflowable content never
            // scrolls.
            if (pvType != null && pvType.portrait == pvType.doublePage) {
                // The page view type fixes the scroll direction when both flags agree.
                scrollDirection = pvType.portrait ? ImageScrollDirectionType.HORIZONTAL : ImageScrollDirectionType.VERTICAL;
            } else {
                SpreadLayoutSpec layoutSpec = chapterLayout.spreadSpec;
                // Only pre-paginated renditions go on to the ratio tests; any other rendition
                // keeps NOT_SCROLL.
                if (layoutSpec.renditionLayout == SpreadLayoutSpec$RenditionLayout.PREPAGINATED) {
                    // Both values are width over height. Example: a page of 800x1000 gives 0.8,
                    // and a spread page count of 1200 with pageHeight 1000 gives 1.2, so this page
                    // counts as relatively taller.
                    float pageRatio = (float)pageRect.width() / pageRect.height(), screenRatio = (float)params.getSpreadPageCount() / params.pageHeight;
                    // With synthetic spreads disabled outside single-spread mode, a page
                    // relatively taller than the screen scrolls vertically before the orientation
                    // rules are consulted.
                    if (!params.singleSpread && params.syntheticSpreadDisabled && pageRatio < screenRatio) {
                        scrollDirection = ImageScrollDirectionType.VERTICAL;
                    } else if (layoutSpec.renditionSpread == SpreadLayoutSpec$RenditionSpread.NONE) {
                        switch (layoutSpec.accessOrientation) {
                            case UNDEFINED:
                                break;
                            case PORTRAIT:
                                // Portrait orientation only takes effect in single-spread mode.
                                if (params.singleSpread) {
                                    // BOTH scrolls along whichever axis the page overflows, and
                                    // equal ratios leave NOT_SCROLL; HORIZONTAL and VERTICAL each
                                    // allow only their own axis.
                                    switch (layoutSpec.accessScroll) {
                                        case BOTH:
                                            if (pageRatio > screenRatio) { scrollDirection = ImageScrollDirectionType.HORIZONTAL; }
                                            else if (pageRatio < screenRatio) { scrollDirection = ImageScrollDirectionType.VERTICAL; }
                                            break;
                                        case HORIZONTAL:
                                            if (pageRatio > screenRatio) { scrollDirection = ImageScrollDirectionType.HORIZONTAL; }
                                            break;
                                        case VERTICAL:
                                            if (pageRatio < screenRatio) { scrollDirection = ImageScrollDirectionType.VERTICAL; }
                                            break;
                                    }
                                }
                                break;
                            case LANDSCAPE:
                                // Landscape orientation only takes effect outside single-spread
                                // mode.
                                if (!params.singleSpread) {
                                    switch (layoutSpec.accessScroll) {
                                        case BOTH:
                                            if (pageRatio > screenRatio) { scrollDirection = ImageScrollDirectionType.HORIZONTAL; }
                                            else if (pageRatio < screenRatio) { scrollDirection = ImageScrollDirectionType.VERTICAL; }
                                            break;
                                        case HORIZONTAL:
                                            if (pageRatio > screenRatio) { scrollDirection = ImageScrollDirectionType.HORIZONTAL; }
                                            break;
                                        case VERTICAL:
                                            if (pageRatio < screenRatio) { scrollDirection = ImageScrollDirectionType.VERTICAL; }
                                            break;
                                    }
                                }
                                break;
                            // Any other orientation applies the same scroll rules whatever
                            // singleSpread is.
                            default:
                                switch (layoutSpec.accessScroll) {
                                    case BOTH:
                                        if (pageRatio > screenRatio) { scrollDirection = ImageScrollDirectionType.HORIZONTAL; }
                                        else if (pageRatio < screenRatio) { scrollDirection = ImageScrollDirectionType.VERTICAL; }
                                        break;
                                    case HORIZONTAL:
                                        if (pageRatio > screenRatio) { scrollDirection = ImageScrollDirectionType.HORIZONTAL; }
                                        break;
                                    case VERTICAL:
                                        if (pageRatio < screenRatio) { scrollDirection = ImageScrollDirectionType.VERTICAL; }
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
        }
        this.scrollDirection = scrollDirection;

        if (this.scrollDirection != ImageScrollDirectionType.NOT_SCROLL) {
            PaginationParameter params = chapterLayout.paginationParameter;
            RectF sourceRect = new RectF(pageRect);
            // The destination's width and height come from the spread page count and the page
            // height.
            RectF destRect = new RectF(0, 0, params.getSpreadPageCount(), params.pageHeight);
            switch (this.scrollDirection) {
                case NOT_SCROLL:
                    assert(false);
                case HORIZONTAL:
                    // Shrinking the source to one unit along the scroll axis lets the other axis
                    // settle the scale. Example: a page of 800x1000 and a destination of 600x1200
                    // give a scale of min(600/1, 1200/1000) = 1.2.
                    sourceRect.right = sourceRect.left + 1;
                    break;
                case VERTICAL:
                    sourceRect.bottom = sourceRect.top + 1;
                    break;
            }

            this.transform = new Matrix();
            // START keeps the aspect ratio and pins the result to the destination's top-left
            // corner.
            this.transform.setRectToRect(sourceRect, destRect, Matrix.ScaleToFit.START);
            sourceRect.set(pageRect);
            // Mapping the full page with that scale gives its true on-screen size; in the example
            // it is 960x1200, wider than the 600 destination, which is what leaves room to scroll.
            this.transform.mapRect(destRect, sourceRect);
            this.mappedRect = destRect;
            this.viewport = GraphicsUtils.toRect(destRect);
            // Here pageSize is the scaled page size, whereas the other branch takes the chapter's
            // size.
            this.pageSize = new Size2D(this.viewport.width(), this.viewport.height());
        } else {
            this.pageSize = chapterLayout.pageSize;
            Rect viewportRect = chapterLayout.viewportRect;

            // The height adjustment applies only to reflowable pages.
            if (reflowable) {
                // Shrink the viewport to the page height, centered vertically.
                if (GraphicsUtils.isSmallerThan(this.pageRect, viewportRect)) {
                    Rect resizedViewportRect = new Rect(viewportRect);
                    // Example: a viewport 1000 high and a page 800 high move the top down by 100,
                    // and the bottom ends 800 below it; an odd difference rounds down through
                    // integer division.
                    resizedViewportRect.top += (resizedViewportRect.height() - this.pageRect.height()) / 2;
                    resizedViewportRect.bottom = resizedViewportRect.top + this.pageRect.height();

                    viewportRect = resizedViewportRect;
                }
            }
            // Pages outside an adjoined pre-paginated spread may be shifted by reflow margins;
            // offsetTo moves the viewport and keeps its size.
            if (!isPrepaginatedAdjoined(chapterLayout)) {
                if (chapterLayout.hasReflowMargins) {
                    // Working on a copy keeps the chapter's shared viewportRect unchanged; a null
                    // marginSide leaves the copy where it is.
                    Rect adjustedViewportRect = new Rect(viewportRect);
                    PaginationParameter params = chapterLayout.paginationParameter;
                    if (marginSide != null) {
                        switch (marginSide) {
                            case RIGHT: {
                                adjustedViewportRect.offsetTo(params.marginLeft, params.marginTop);
                            }
                            break;
                            default: {
                                adjustedViewportRect.offsetTo(params.marginRight, params.marginTop);
                            }
                            break;
                        }
                    }

                    viewportRect = adjustedViewportRect;
                }
            } else {
                // Adjoined spread pages move only horizontally: LEFT so its right edge lands on
                // params.pageCount, RIGHT so its left edge lands on 0. Example: RIGHT with left
                // 600 and right 1200 moves by -600 to span 0 to 600.
                PaginationParameter params = chapterLayout.paginationParameter;
                Rect adjustedViewportRect = new Rect(viewportRect);

                switch (side) {
                    case LEFT: {
                        int w = params.pageCount - adjustedViewportRect.right;
                        adjustedViewportRect.offset(w, 0);
                    }
                    break;
                    case RIGHT: {
                        int w = -adjustedViewportRect.left;
                        adjustedViewportRect.offset(w, 0);
                    }
                    break;
                    case SPREAD: { throw new AssertionError(); }
                    default: { /* No need to translate. */ }
                }

                viewportRect = adjustedViewportRect;
            }
            this.viewport = viewportRect;

            // CENTER keeps the aspect ratio and centers the page in the viewport.
            Matrix.ScaleToFit scaleType = Matrix.ScaleToFit.CENTER;
            if (isPrepaginatedAdjoined(chapterLayout)) {
                // A page narrower than the viewport is aligned to the end on the left side
                // and to the start on the right side.
                float pageRatio = (float)this.pageRect.width() / this.pageRect.height(), viewportRatio = (float)this.viewport.width() / this.viewport.height();
                // The special alignment applies only when the page is relatively narrower than the
                // viewport; an equal or wider page stays centered.
                if (pageRatio < viewportRatio) {
                    switch (side) {
                        case LEFT:
                            scaleType = Matrix.ScaleToFit.END;
                            break;
                        case RIGHT:
                            scaleType = Matrix.ScaleToFit.START;
                            break;
                        default:
                            throw new AssertionError();
                    }
                }
            }

            this.transform = new Matrix();
            // The page is fitted into the final viewport, and mappedRect records the page's actual
            // on-screen bounds, which can be narrower or shorter than the viewport.
            this.transform.setRectToRect(new RectF(this.pageRect), new RectF(this.viewport), scaleType);
            this.mappedRect = new RectF();
            this.transform.mapRect(this.mappedRect, new RectF(this.pageRect));
        }
    }

    /**
     * Returns a new Matrix. If the input cannot be inverted, Matrix.invert leaves the result
     * untouched, so the identity comes back, and the assert catches this only when assertions are
     * enabled.
     */
    public static Matrix invertMatrix(Matrix matrix) {
        Matrix result = new Matrix();
        boolean isInvertible = matrix.invert(result);
        assert (isInvertible);
        // Translating forth and back leaves the net transform unchanged.
        result.postTranslate(1, 0);
        result.postTranslate(-1, 0);
        return result;
    }

    /**
     * True only when the chapter is laid out as a spread and the layout mode is
     * PREPAGINATED_ADJOINED.
     */
    private static boolean isPrepaginatedAdjoined(ChapterLayout chapterLayout) {
        return chapterLayout.spread && chapterLayout.paginationParameter.layoutMode == BookEPUB$LayoutMode.PREPAGINATED_ADJOINED;
    }
}
