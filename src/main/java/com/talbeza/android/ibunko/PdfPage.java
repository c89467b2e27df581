/*
 * Fits one page of an opened PDF document into the reader's Page model: it picks which half of a
 * two-page view the page uses, works out its size and placement, and finds links under a touch
 * point. The constructor fixes side, size and scroll direction from the view size, the fit flag
 * and the BookInfo stored in Config, and getBounds and getPageBounds derive their rectangles from
 * those. The page's aspect ratio, height over width, is read from the document on first use and
 * cached. PdfPage$State does the drawing using pageIndex, document and getPageBounds; text, title
 * and selection queries return null or -1, or throw.
 */
package com.talbeza.android.ibunko;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.foxit.Document;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.rendering.Page;
import com.talbeza.android.nfbookreader.rendering.Page$AbstractState;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.android.nfbookreader.rendering.ScaleSetting;

final class PdfPage extends Page
{
    /**
     * NaN until first read; it stays NaN if reading fails, so the next call tries again.
     */
    private float aspectRatio;
    final int pageIndex;
    final Document document;
    final PhysicalPageSide side;
    private final ImageScrollDirectionType scrollDirection;
    private final int pageWidth;
    private final int pageHeight;
    final PageProgressionDirection progressionDirection;
    private final boolean fitPage;

    public PdfPage(int pageIndex, Document document, int width, int height,
                   PageProgressionDirection progressionDirection, boolean fitPage)
    {
        this.aspectRatio = Float.NaN;
        // A view at least as wide as it is tall counts as a two-page spread unless fitPage is set.
        boolean is_vertical_image = (width < height);
        this.pageIndex = pageIndex;
        this.document = document;
        this.progressionDirection = progressionDirection;
        this.fitPage = fitPage;
        PhysicalPageSide pageSide;
        if (!is_vertical_image && !this.fitPage) {
            // A landscape view shows two pages side by side; pick the half this page goes to
            BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
            // A first page on a book with vertical set takes the whole view. Otherwise the side
            // comes from an XOR of the layout and page parity: with EVEN layout or no BookInfo,
            // page 2 gives true ^ true, so RIGHT, and page 3 gives LEFT; with another layout, page
            // 2 goes LEFT.
            pageSide = (this.pageIndex == 0) && (bookInfo != null) && bookInfo.vertical ? PhysicalPageSide.SPREAD
                    : ((bookInfo == null) || (bookInfo.pageLayout == BookInfo$PageLayout.EVEN)) ^ (this.pageIndex % 2 == 0)
                    ? PhysicalPageSide.LEFT : PhysicalPageSide.RIGHT;
        } else {
            pageSide = PhysicalPageSide.SPREAD;
        }
        this.side = pageSide;
        if (this.side == PhysicalPageSide.SPREAD) {
            this.pageWidth = width;
        } else {
            // Integer division drops an odd pixel, so a 1025-wide view gives halves 512 wide.
            this.pageWidth = width / 2;
        }
        this.pageHeight = height;
        if (this.fitPage) {
            // The branch at the side choice only runs without fitPage, so fitPage always leaves
            // SPREAD here.
            assert (this.side == PhysicalPageSide.SPREAD);
            float view_aspect_ratio = this.pageHeight / (float) this.pageWidth;
            // Needs document and pageIndex, which are already set above.
            float image_aspect_ratio = getAspectRatio();
            // Scrolls along the axis where the page fitted to the other side overflows. A
            // 1000x1600 view (ratio 1.6) with a page ratio of 1.4 gives HORIZONTAL, width 1600/1.4
            // ≈ 1143. A 1600x1000 view (0.625) gives VERTICAL, height 1600*1.4 = 2240. If the
            // ratio is NaN, both comparisons are false and the page does not scroll.
            if (view_aspect_ratio > 1) {
                this.scrollDirection = (view_aspect_ratio > image_aspect_ratio) ? ImageScrollDirectionType.HORIZONTAL : ImageScrollDirectionType.NOT_SCROLL;
            } else {
                this.scrollDirection = (view_aspect_ratio < image_aspect_ratio) ? ImageScrollDirectionType.VERTICAL : ImageScrollDirectionType.NOT_SCROLL;
            }
        } else {
            this.scrollDirection = ImageScrollDirectionType.NOT_SCROLL;
        }
    }

    @Override
    public int getPageNumber() {
        return this.pageIndex;
    }

    @Override
    public Object getTag() {
        return null;
    }

    // Converts a view point into page coordinates normalized by the page width
    private PointF normalizePoint(PointF point) {
        PointF convertedPoint = new PointF();
        RectF pageBounds = getPageBounds();
        // Both axes divide by the width, matching the unit-width rectangle used by getPageBounds;
        // with page left 100 and width 400, view x 300 becomes 0.5.
        float scale = pageBounds.width();
        convertedPoint.x = (point.x - pageBounds.left) / scale;
        convertedPoint.y = (point.y - pageBounds.top) / scale;
        return convertedPoint;
    }

    /**
     * Returns the cached ratio when it has one; on a library error it returns NaN and leaves the
     * cache empty.
     */
    private float getAspectRatio() {
        if (!Float.isNaN(this.aspectRatio)) {
            return this.aspectRatio;
        }

        try {
            com.talbeza.android.foxit.Page page = this.document.loadPage(this.pageIndex);
            try {
                this.aspectRatio = page.getAspectRatio();
            } finally {
                page.close();
            }
        } catch (FoxitException e) {
            e.printStackTrace();
        }
        return this.aspectRatio;
    }

    @Override
    public ScaleSetting getScaleSetting() {
        return null;
    }

    @Override
    public Size2D getSize() {
        RectF bounds = getBounds();
        return new Size2D((int)bounds.width(), (int)bounds.height());
    }

    /**
     * When scrolling, the free side follows the page ratio, so bounds can exceed the view;
     * otherwise bounds is exactly the page's share of the view.
     */
    @Override
    public RectF getBounds() {
        RectF bounds;
        switch (this.scrollDirection) {
        case NOT_SCROLL:
            bounds = new RectF(0, 0, this.pageWidth, this.pageHeight);
            break;
        case HORIZONTAL:
            bounds = new RectF(0, 0, this.pageHeight / getAspectRatio(), this.pageHeight);
            break;
        case VERTICAL:
            bounds = new RectF(0, 0, this.pageWidth, this.pageWidth * getAspectRatio());
            break;
        default:
            throw new AssertionError();
        }
        return bounds;
    }

    /**
     * When scrolling, the page fills bounds exactly. Otherwise a 1 by ratio rectangle is fitted
     * into bounds with its proportions kept, and the fitted rectangle is returned.
     */
    public RectF getPageBounds() {
        RectF contentBounds;
        if (this.scrollDirection != ImageScrollDirectionType.NOT_SCROLL) {
            contentBounds = getBounds();
        } else {
            Matrix matrix = new Matrix();
            RectF uniformBounds = new RectF(0, 0, 1, getAspectRatio());
            contentBounds = getBounds();
            Matrix.ScaleToFit scaleToFit;
            // A page taller in proportion than its area fills the height and leaves side margins.
            // A left half is pushed to its right edge and a right half to its left, so the two
            // halves meet in the middle. A 512x600 area with ratio 1.41 gives a page about 425
            // wide, placed at x 87 to 512 on the LEFT side.
            if (this.pageHeight / (float)this.pageWidth < getAspectRatio()) {
                switch (this.side) {
                case SPREAD:
                    scaleToFit = Matrix.ScaleToFit.CENTER;
                    break;
                case LEFT:
                    scaleToFit = Matrix.ScaleToFit.END;
                    break;
                case RIGHT:
                    scaleToFit = Matrix.ScaleToFit.START;
                    break;
                default:
                    throw new AssertionError();
                }

            } else {
                scaleToFit = Matrix.ScaleToFit.CENTER;
            }

            matrix.setRectToRect(uniformBounds, contentBounds, scaleToFit);
            // mapRect changes uniformBounds in place, so it now holds view coordinates.
            matrix.mapRect(uniformBounds);
            return uniformBounds;
        }
        return contentBounds;
    }

    @Override
    protected Page$AbstractState createState() {
        return new PdfPage$State(this, (byte) 0);
    }

    @Override
    public LinkTarget getLinkTargetAt(PointF point) {
        LinkTarget link;
        try {
            com.talbeza.android.foxit.Page page = this.document.loadPage(this.pageIndex);
            try {
                String dest = page.getLinkDest(normalizePoint(point));
                if (dest != null) {
                    // A destination made only of digits becomes a page-number target and any other
                    // becomes a named target: "12" gives page 12 and "12a" a string. A digit
                    // string beyond int range makes parseInt throw NumberFormatException, which
                    // the catch below does not handle.
                    link = dest.matches("\\A[0-9]+\\z")?new LinkTarget(Integer.parseInt(dest)):new LinkTarget(dest);
                } else {
                    link = null;
                }
            } finally {
                page.close();
            }
        } catch (FoxitException e) {
            e.printStackTrace();
            link = null;
        }
        return link;
    }

    @Override
    public LinkTarget getLinkAt(PointF point) {
        return null;
    }

    @Override
    public Path getPathAt(PointF point) {
        Path result;
        try {
            com.talbeza.android.foxit.Page page = this.document.loadPage(this.pageIndex);
            try {
                // The path is in unit-width page coordinates, the same space normalizePoint
                // produces.
                Path path = page.getLinkHighlightPath(normalizePoint(point));
                if (path != null) {
                    Matrix matrix = new Matrix();
                    RectF pageBounds = getPageBounds();
                    float scale = pageBounds.width();
                    // Scaling before translating reverses normalizePoint; with page left 100 and
                    // width 400, unit x 0.5 maps back to 300.
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(pageBounds.left, pageBounds.top);
                    path.transform(matrix);
                    result = path;
                } else {
                    result = null;
                }
            } finally {
                page.close();
            }
        } catch (FoxitException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public int[] getIndicesAt(PointF point) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLayoutType() {
        return -1;
    }

    @Override
    public String getTextAt(PointF point) {
        return null;
    }

    @Override
    public TextAndIndex getTextAndIndexAt(PointF point) {
        return null;
    }

    @Override
    public void recycle() {
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getLength() {
        return -1;
    }

    @Override
    public Index getIndex() {
        // Passes the zero-based index and that index plus one, so page 0 is given 1.
        return new Index(this.pageIndex, Integer.valueOf(this.pageIndex + 1), null);
    }
}
