/*
 * Holds one Sheet and its Sheet$State, both required non-null by the constructor, together with
 * mutable settings that start at defaults: scale 1, offset 0, and no clip rectangle or cache.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;

/**
 * SheetImageのインスタンスを生成するクラス。
 */
final class SheetImageBuilder {
    final Sheet sheet;
    final Sheet$State state;
    Bitmap bitmap;
    Rect bitmapRect;
    RectF rect;
    Size2D size;
    RenderingParameter renderingParameter;
    float scale = 1;
    RectF clipRect = null;
    BitmapCache cache = null;
    int offset = 0;
    boolean built;
    float ratio;
    
    public SheetImageBuilder(Sheet sheet, Sheet$State state) {
        if (sheet == null || state == null) throw new NullPointerException();
        this.sheet = sheet;
        this.state = state;
    }
}
