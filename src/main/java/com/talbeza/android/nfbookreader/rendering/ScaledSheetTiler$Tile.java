package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One tile of the zoomed current sheet: its frame in content coordinates at scale, and the sheet
 * rendered for it once loaded. rendering is true while the tile is requested or up to date; false
 * asks for it to be rendered again.
 */
public final class ScaledSheetTiler$Tile {
    public final float scale;
    public final Rect frame;
    public boolean rendering = false;
    RenderedSheet sheet = null;

    ScaledSheetTiler$Tile(float scale, Rect frame) {
        this.scale = scale;
        this.frame = frame;
    }

    /** True when the tile holds a rendering of the page index. */
    public final boolean isRenderedAt(int index) {
        return sheet != null && sheet.containsIndex(index);
    }

    /** Drops the rendered sheet and frees its bitmap. */
    public final void clearSheet() {
        RenderedSheet old = sheet;
        sheet = null;
        if (old != null) {
            Bitmap bitmap = old.image.takeBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    final void setSheet(RenderedSheet newSheet) {
        clearSheet();
        sheet = newSheet;
    }
}
