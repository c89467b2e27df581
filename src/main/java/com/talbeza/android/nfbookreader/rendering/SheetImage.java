/*
 * Bundles a rendered Bitmap with the rectangles that place it inside a display unit of the given
 * size, plus the DrawResult whose future tracks the drawing. drawInto maps the unit rectangle
 * built from size onto the caller's target rectangle with a matrix, then draws the bitmap's
 * sourceRect into destRect under that matrix. drawAtOffset does the same with the unit rectangle
 * shifted horizontally. takeBitmap hands the bitmap out once, marks the image recycled and cancels
 * the future, after which drawInto throws. addCallback runs a Runnable only when that future
 * succeeds.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.Size2D;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.Executor;

/**
 * DrawResultとBitmapを束ねたもの。
 */
public final class SheetImage {
    /**
     * paintが指定されなかったときに使う、アンチエイリアスを有効にしたペイント。
     */
    private static final Paint defaultPaint;
    static {
        // Shared by every instance that is drawn without a paint; anti-aliasing smooths the bitmap
        // when the matrix scales it.
        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
    }
    
    public final DrawResult drawResult;
    private final Bitmap bitmap;
    /**
     * Becomes true in takeBitmap; drawInto refuses to draw once it is set.
     */
    public boolean recycled = false;
    private final Rect sourceRect;
    private final RectF destRect;
    /**
     * この SheetImage を表示するときに使うべき表示単位の大きさ。
     */
    public final Size2D size;
    /**
     * Computed once from size and used as the source side of the matrix in drawInto.
     */
    private final RectF unitRect;
    public final Rect[] rects;
    public final int startIndex;
    public final int endIndex;
    
    /**
     * 各フィールドを初期化するだけ。
     */
    public SheetImage(Bitmap bitmap, Rect sourceRect, RectF destRect, Size2D size,
            Rect[] rects, int startIndex, int endIndex, DrawResult drawResult)
    {
        this.bitmap = bitmap;
        this.sourceRect = sourceRect;
        this.destRect = destRect;
        this.size = size;
        unitRect = size.toRectF();
        this.rects = rects;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.drawResult = drawResult;
    }
    
    /**
     * Returns the bitmap only on the first call and null on later ones. cancel(false) lets a task
     * that is already running finish, but the future then reports cancellation.
     */
    public final Bitmap takeBitmap() {
        if (recycled) return null;
        recycled = true;
        drawResult.future.cancel(false);
        return bitmap;
    }
    
    /**
     * width幅だけ水平にオフセットしつつcanvasに画像を描画する。
     * paintはnullでもいい。
     */
    public final void drawAtOffset(Canvas canvas, float width, Paint paint) {
        RectF offsetRect = new RectF(unitRect);
        offsetRect.offset(width, 0);
        drawInto(canvas, offsetRect, paint);
    }

    /**
     * 表示単位の矩形をdsnRectに合わせて変換し、canvasに画像を描画する。
     * paintはnullでもいい。
     */
    public final void drawInto(Canvas canvas, RectF dsnRect, Paint paint)
    {
        if (recycled) throw new IllegalStateException();
        if (paint == null) paint = defaultPaint;
        Matrix matrix = new Matrix();
        // FILL scales x and y separately, so the aspect ratio can change: a 100x200 unit mapped
        // onto a 50x100 target at x=10 scales by 0.5 and shifts right by 10.
        matrix.setRectToRect(unitRect, dsnRect, Matrix.ScaleToFit.FILL);
        // Saving and restoring to this count keeps the concatenated matrix from affecting later
        // drawing on the same canvas.
        final int save = canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
        canvas.restoreToCount(save);
    }
    
    /**
     * Failures, including the cancellation caused by takeBitmap, are ignored, so the runnable
     * never runs for them.
     */
    public final void addCallback(final Runnable runnable, Executor exec) {
        Futures.addCallback(drawResult.future, new FutureCallback<Object>() {
            @Override
            public final void onSuccess(Object object) {
                runnable.run();
            }
            @Override
            public final void onFailure(Throwable e) {
            }
        }, exec);
    }
}
