package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;

import java.util.Collections;
import java.util.List;

/**
 * What is shown at one time: one page, or two facing pages. Pages are numbered by index; a sheet
 * holds the indices getMinIndex() to getMaxIndex().
 */
public abstract class Sheet {

    public abstract int getMinIndex();

    public abstract int getMaxIndex();

    public final boolean containsIndex(int index) {
        return getMinIndex() <= index && index <= getMaxIndex();
    }

    /**
     * The state for drawing this sheet and interacting with it, or null when it cannot be made.
     * The caller releases it.
     */
    public final Sheet$State acquireState() {
        return createState();
    }

    protected abstract Sheet$AbstractState createState();

    public abstract RectF getBounds();

    public abstract Size2D getSize();

    /** The rectangle of each page on the sheet. */
    public abstract Rect[] getRegions();

    /** The length of the page on the left (true) or on the right (false). */
    public abstract int countPages(boolean isVersoLeft);

    public abstract int getLayoutType();

    /** The side of the spread this sheet covers. */
    public PhysicalPageSide getSpreadSide() {
        return PhysicalPageSide.SPREAD;
    }

    /** The part of the sheet that holds content. */
    public RectF getViewport() {
        return getBounds();
    }

    public abstract Object getTag();

    public abstract ScaleSetting getScaleSetting();

    /** The index at point; a null point gives the sheet's leading index. */
    public abstract Index indexAt(PointF point);

    public abstract List<Index> getIndexes();

    public abstract LinkTarget linkAt(PointF point);

    public abstract LinkTarget imageLinkAt(PointF point);

    /** The source of the image at point; sheets without images have none. */
    public String imageAt(PointF point) {
        return null;
    }

    /** The element of the content at point; sheets without a document tree have none. */
    public String elementAt(PointF point) {
        return null;
    }

    public abstract TextAndIndex textAt(PointF point);

    public abstract int[] getCharOffsets(PointF point);

    public abstract String selectedText(PointF point);

    public abstract Path getSelectionPath(PointF point);

    /** The items (media and the like) on the sheet; none by default. */
    public List<?> getItems() {
        return Collections.emptyList();
    }

    public abstract String getLabel(int pageNumber);

    /** Frees what the sheet's pages hold. */
    public abstract void release();

    /**
     * A white bitmap as large as fits into outputSize with the aspect ratio of sizeOnSheet.
     */
    static Bitmap createBitmap(Size2D outputSize, Size2D sizeOnSheet) {
        float scale = Math.min((float) outputSize.width / sizeOnSheet.width,
                (float) outputSize.height / sizeOnSheet.height);
        int width = Math.max(1, Math.round(sizeOnSheet.width * scale));
        int height = Math.max(1, Math.round(sizeOnSheet.height * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        return bitmap;
    }
}
