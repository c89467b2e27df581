package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.LinkTarget;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;

/**
 * One page of a content. Sheets are made of pages (SheetList, SheetFactory).
 */
public abstract class Page {

    public abstract int getPageNumber();

    /** Orders pages within a sheet; the page number unless a page says otherwise. */
    public int getSortKey() {
        return getPageNumber();
    }

    public abstract Object getTag();

    public abstract Size2D getSize();

    public abstract RectF getBounds();

    public abstract int getLength();

    public abstract Index getIndex();

    public abstract String getTitle();

    public abstract int getLayoutType();

    public abstract ScaleSetting getScaleSetting();

    /**
     * The state for drawing this page, or null when it cannot be made. The caller releases it.
     */
    public final Page$State acquireState() {
        return createState();
    }

    protected abstract Page$AbstractState createState();

    /** Frees what the page holds. */
    public abstract void recycle();

    public abstract Path getPathAt(PointF point);

    public abstract LinkTarget getLinkAt(PointF point);

    public abstract LinkTarget getLinkTargetAt(PointF point);

    public abstract TextAndIndex getTextAndIndexAt(PointF point);

    public abstract int[] getIndicesAt(PointF point);

    public abstract String getTextAt(PointF point);
}
