/*
 * Lays two pages side by side as one sheet: the first page at x=0 and the second starting at the
 * first page's width. Most point queries (links, text, selection paths, character offsets) call
 * mapToSecondPage and forward to one page in that page's coordinates, shifting any returned
 * geometry back. Drawing goes through drawPage for each page plus drawGutter at the seam, and
 * createState builds the paired per-page states that the sheet state routes to. verso and recto
 * follow page order, while firstPage and secondPage follow screen side.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class TwoPageSheet extends Sheet {
    final Page firstPage; // 原則として、左
    final Page secondPage; // 原則として、右
    /**
     * verso is the lower-numbered page and recto the same or next page, as the constructor
     * enforces, independent of which side each is drawn on.
     */
    private final Page verso;
    private final Page recto;
    private Object secondPageKey = null;
    private Object firstPageKey = null;

    public TwoPageSheet(Page verso, Page recto, final boolean isVersoLeft) {
        if (verso == null) throw new NullPointerException("verso");
        if (recto == null) throw new NullPointerException("recto");
        // Only a difference of 0 or 1 is accepted, e.g. verso 12 with recto 12 or 13; recto 14 or
        // 11 throws.
        int deltaPages = recto.getPageNumber() - verso.getPageNumber();
        if (deltaPages < 0 || 1 < deltaPages) {
            throw new IllegalArgumentException("verso page # = " + verso.getPageNumber() +
                    ", recto page # = " + recto.getPageNumber());
        }
        this.verso = verso;
        this.recto = recto;
        // When isVersoLeft is false the recto becomes firstPage, drawn at x=0, and the verso is
        // drawn to its right.
        if (isVersoLeft) {
            firstPage = verso;
            secondPage = recto;
        } else {
            firstPage = recto;
            secondPage = verso;
        }
        secondPageKey = secondPage.getTag();
        firstPageKey = firstPage.getTag();
    }

    /** 右側のページ上のイベント位置をシート全体の座標に変換 */
    static PointF mapFromSecondPage(TwoPageSheet sheet, BookContentMotionEvent event) {
        // Adds the first page's width to the event's x and keeps y, e.g. width 600 and x 50 give
        // 650.
        float x = sheet.firstPage.getSize().width + event.motionEvent.getX();
        return new PointF(x, event.motionEvent.getY());
    }

    /** 1ページ分を、横に offsetX だけずらした位置に描画 */
    static DrawResult drawPage(Canvas canvas, RenderingParameter param, Page page, Page$State state,
            int offsetX, Sheet$AnomalyPageSizeDetector detector, boolean anomalyFound) {
        // The save and restore keep this page's translation and clip from affecting the other
        // page.
        final int saved = canvas.save();
        canvas.translate(offsetX, 0);
        final DrawResult result;
        // The clip uses the page's bounds in page coordinates after the translation; an empty clip
        // skips drawing and yields an empty DrawResult.
        if (canvas.clipRect(page.getBounds())) {
            Size2D sizeOnSheet = page.getSize();
            RenderingParameter p = param;
            // The region is shifted into page-local scaled pixels and clamped to the page's scaled
            // size, e.g. offsetX 600, scale 2 and region left 1300 give left 100.
            if (param.region != null) {
                RectF pr = new RectF(param.region);
                pr.offset(-offsetX * param.scale, 0);
                pr.intersect(0, 0, sizeOnSheet.width * param.scale, sizeOnSheet.height * param.scale);
                p = new RenderingParameter(param.bitmap, param.scale, pr);
            }
            result = state.draw(canvas, p, detector, anomalyFound);
        } else {
            result = new DrawResult();
        }
        canvas.restoreToCount(saved);
        return result;
    }

    /** x の位置にページ間の綴じ目を描画 */
    static void drawGutter(Canvas canvas, int x) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // A 2-pixel black line from x-1 to x+1, reaching down to a fixed y of 65536 instead of the
        // sheet's height.
        final Rect r = new Rect(x - 1, 0, x + 1, 65536); // 適当な高さ
        canvas.drawRect(r, paint);
        // Five-pixel bands on each side fade from half-transparent black at the line to
        // transparent: the left band spans x-6 to x-1, the right band x+1 to x+6.
        final int color1 = Color.argb(127, 0, 0, 0); // 半透明の黒
        final int color2 = Color.argb(0, 0, 0, 0); // 透明
        r.set(x - 6, 0, x - 1, 65536);
        paint.setShader(new LinearGradient(r.left, r.top, r.right, r.top, color2, color1, Shader.TileMode.CLAMP));
        canvas.drawRect(r, paint);
        r.set(x + 1, 0, x + 6, 65536);
        paint.setShader(new LinearGradient(r.left, r.top, r.right, r.top, color1, color2, Shader.TileMode.CLAMP));
        canvas.drawRect(r, paint);
    }

    /** 2ページシートの右側のページの左上点が原点に来るように座標を変換 */
    /* package */ final PointF mapToSecondPage(PointF pointOnSheet) {
        int firstPageWidth = firstPage.getSize().width;
        // x exactly at the first page's width maps to 0 on the second page, and anything smaller
        // returns null; e.g. with width 600, x 650 gives (50, y) and x 599 gives null. There is no
        // upper limit, so points past the second page still map to it.
        float deltaX = pointOnSheet.x - firstPageWidth;
        if (deltaX < 0) {
            return null;
        }
        return new PointF(deltaX, pointOnSheet.y);
    }

    @Override
    public final int countPages(boolean isVersoLeft) {
        return isVersoLeft ? firstPage.getLength() : secondPage.getLength();
    }

    @Override
    public final Index indexAt(PointF pointOnSheet) {
        // A null point asks for the index of the sheet as a whole, which the verso answers.
        if (pointOnSheet == null) {
            return verso.getIndex();
        } else if (mapToSecondPage(pointOnSheet) == null) {
            return firstPage.getIndex();
        } else {
            return secondPage.getIndex();
        }
    }

    @Override
    public final List<Index> getIndexes() {
        // Equal verso and recto page numbers give a single index; otherwise both are returned in
        // page order.
        if (getMaxIndex() - getMinIndex() + 1 == 1) {
            return Collections.singletonList(indexAt(null));
        } else {
            return Arrays.asList(verso.getIndex(), recto.getIndex());
        }
    }

    @Override
    protected final Sheet$AbstractState createState() {
        TwoPageSheet$SheetState state = null;
        Page$State firstState = null;
        Page$State secondState = null;
        // If acquiring or constructing throws, whichever state was already acquired is released
        // before the throwable is rethrown.
        try {
            firstState = firstPage.acquireState();
            secondState = secondPage.acquireState();
            if (firstState != null && secondState != null) {
                state = new TwoPageSheet$SheetState(this, firstState, secondState);
            }
        } catch (Throwable t) {
            if (firstState != null) {
                firstState.release();
            }
            if (secondState != null) {
                secondState.release();
            }
            throw t;
        }
        // If either acquisition returned null, the other state is released and null is returned.
        if (state == null) {
            if (firstState != null) {
                firstState.release();
            }
            if (secondState != null) {
                secondState.release();
            }
        }
        return state;
    }

    @Override
    public final String getLabel(int pageNumber) {
        // Titles of both pages are joined when they share the page number; a page number matching
        // neither gives an empty string.
        String s = "";
        if (verso.getPageNumber() == pageNumber) {
            s += verso.getTitle();
        }
        if (recto.getPageNumber() == pageNumber) {
            s += recto.getTitle();
        }
        return s;
    }

    @Override
    public final Path getSelectionPath(PointF point) {
        PointF pointInRightPage = mapToSecondPage(point);
        if (pointInRightPage == null) {
            return firstPage.getPathAt(point);
        } else {
            Path path = secondPage.getPathAt(pointInRightPage);
            if (path == null) {
                return null;
            } else {
                // The second page's path is copied into a new path shifted by the first page's
                // width, leaving the page's own path as it was.
                Path translated = new Path();
                int deltaX = firstPage.getSize().width;
                path.offset(deltaX, 0, translated);
                return translated;
            }
        }
    }

    @Override
    public final int getMinIndex() {
        return verso.getPageNumber();
    }

    @Override
    public final int getMaxIndex() {
        return recto.getPageNumber();
    }

    @Override
    public final LinkTarget linkAt(PointF point) {
        // ツーページシートでは、左右の区別なくポイントが重なることはありえない
        PointF pointInRightPage = mapToSecondPage(point);
        if (pointInRightPage == null) {
            return firstPage.getLinkAt(point);
        } else {
            return secondPage.getLinkAt(pointInRightPage);
        }
    }

    @Override
    public final Size2D getSize() {
        Size2D firstSize = firstPage.getSize();
        Size2D secondSize = secondPage.getSize();
        int width = firstSize.width + secondSize.width;
        // Widths add and the taller page sets the height, e.g. 600x800 beside 620x780 gives
        // 1220x800.
        int height = Math.max(firstSize.height, secondSize.height);
        return new Size2D(width, height);
    }

    @Override
    public final TextAndIndex textAt(PointF point) {
        PointF pointInRightPage = mapToSecondPage(point);
        if (pointInRightPage == null) {
            return firstPage.getTextAndIndexAt(point);
        } else {
            return secondPage.getTextAndIndexAt(pointInRightPage);
        }
    }

    @Override
    public final void release() {
        verso.recycle();
        // When verso and recto are the same object it is recycled only once.
        if (recto != verso) {
            recto.recycle();
        }
    }

    @Override
    public final int getLayoutType() {
        // Layout type, tag and scale setting all come from the verso alone.
        return verso.getLayoutType();
    }

    @Override
    public final Object getTag() {
        return verso.getTag();
    }

    @Override
    public final ScaleSetting getScaleSetting() {
        return verso.getScaleSetting();
    }

    @Override
    public final RectF getBounds() {
        RectF firstBounds = firstPage.getBounds();
        RectF secondBounds = secondPage.getBounds();
        // The second page's bounds are moved into sheet coordinates before the union, so the
        // result covers both pages.
        RectF bounds = new RectF(secondBounds);
        int firstWidth = firstPage.getSize().width;
        bounds.offset(firstWidth, 0);
        bounds.union(firstBounds);
        return bounds;
    }

    @Override
    public final int[] getCharOffsets(PointF point) {
        PointF pointInRightPage = mapToSecondPage(point);
        if (pointInRightPage == null) {
            return firstPage.getIndicesAt(point);
        } else {
            return secondPage.getIndicesAt(pointInRightPage);
        }
    }

    @Override
    public final LinkTarget imageLinkAt(PointF point) {
        PointF pointInRightPage = mapToSecondPage(point);
        if (pointInRightPage == null) {
            return firstPage.getLinkTargetAt(point);
        } else {
            return secondPage.getLinkTargetAt(pointInRightPage);
        }
    }

    @Override
    public final Rect[] getRegions() {
        Rect r1 = verso.getSize().toRect();
        Rect r2 = recto.getSize().toRect();
        // The rectangle of the page on the right is moved to start at the other's right edge and
        // top, while the array stays ordered verso, recto whichever side each is on.
        if (secondPage == verso) { // verso on the right hand side
            r1.offsetTo(r2.right, r2.top);
        } else { // recto on the right hand side
            assert secondPage == recto;
            r2.offsetTo(r1.right, r1.top);
        }
        return new Rect[] {r1, r2};
    }

    @Override
    public final String selectedText(PointF point) {
        PointF pointInRightPage = mapToSecondPage(point);
        if (pointInRightPage == null) {
            return firstPage.getTextAt(point);
        } else {
            return secondPage.getTextAt(pointInRightPage);
        }
    }
}
