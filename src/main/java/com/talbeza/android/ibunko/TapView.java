/*
 * Draws two translucent blue rounded rectangles along the left and right edges of the view to mark
 * the tap areas, but only while visible is set. Their width comes from the taparea setting and
 * their top edge from the ReaderSettingsDlg defaults, measured against the size stored by
 * onSizeChanged.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class TapView extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean visible = false;

    public TapView(Context context) {
        super(context);
        paint.setColor(Color.argb(128,0,0,255));
        paint.setStyle(Paint.Style.FILL);
    }

// 描画 **********************************************************************

    private RectF getTapRect(boolean left) {
        int width = Config.getInstance().getInteger("taparea", ReaderSettingsDlg.defaultWidth);
        float l, r;
        if (left) {
            l = 0;
            r = width;
        } else {
            l = viewWidth - width - 0;
            r = viewWidth - 0;
        }
        // A wider tap area raises the top edge by two thirds of the extra width: a width 30 above
        // the default lifts it by 20.
        float h = (float) (ReaderSettingsDlg.defaultHeight - ((width - ReaderSettingsDlg.defaultWidth)/1.5));
        float t = viewHeight;
        return new RectF(l, h, r, t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Color.alpha(0) evaluates to 0, a fully transparent colour.
        canvas.drawColor(Color.alpha(0));
        if (visible) {
            canvas.drawRoundRect(getTapRect(true), 10, 10, paint);
            canvas.drawRoundRect(getTapRect(false), 10, 10, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }
}
