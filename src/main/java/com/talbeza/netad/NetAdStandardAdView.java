/*
 * Renders a text-and-icon ad. The constructor paints an ad-sized background bitmap once, and
 * onSizeChanged makes a black frame bitmap matching the view. onDraw copies the background centred
 * into the frame and then draws the frame on screen, so it depends on onSizeChanged having created
 * the frame first. Touching the view opens the ad's link.
 */
package com.talbeza.netad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

class NetAdStandardAdView extends View {
    private int width;
    private int adWidth;
    private int adHeight;
    private int height;
    private final int maxTextLength;
    private final Rect iconRect;
    private Context context;
    private int backgroundColor;
    private String linkUrl;
    private Bitmap frame;
    private Canvas frameCanvas;
    private Bitmap background;
    private Canvas backgroundCanvas;
    private String titleText;
    private String subtitleText;
    private Bitmap icon;

    public NetAdStandardAdView(Context context, Ad ad) {
        super(context);

        this.maxTextLength = 38;
        // The icon is scaled into this 36-by-36 square 6 px from the corner; text starts at x =
        // 49, just to its right.
        this.iconRect = new Rect(6, 6, 42, 42);
        this.context = context;

        backgroundColor = ad.backgroundColor;
        this.linkUrl = ad.url;
        this.titleText = truncate(ad.line1);
        this.subtitleText = truncate(ad.line2);
        adWidth = NetAd.getAdWidth(this.context);
        adHeight = NetAd.getAdHeight(this.context);

        background =
                Bitmap.createBitmap(
                        NetAd.getAdWidth(this.context),
                        NetAd.getAdHeight(this.context),
                        Bitmap.Config.ARGB_8888);
        backgroundCanvas = new Canvas(background);
        icon = ad.getBitmap(-1);

        backgroundCanvas.drawColor(backgroundColor);

        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(14.0f);

        // The baseline sits 7 px plus the font's ascent below the top, so the text's top is 7 px
        // down: with an ascent of -13 the baseline lands at 20.
        if (this.titleText != null)
            backgroundCanvas.drawText(this.titleText, 49.0f, 7.0f - paint.getFontMetrics().ascent, paint);
        // The subtitle baseline is 7 px above the bottom edge.
        if (this.subtitleText != null)
            backgroundCanvas.drawText(this.subtitleText, 49.0f, adHeight - 7, paint);

        if (icon != null) {
            final int iw = icon.getWidth();
            final int ih = icon.getHeight();
            backgroundCanvas.drawBitmap(icon, new Rect(0, 0, iw, ih), this.iconRect, null);
        }

    }

    /**
     * Keeps at most the first 38 characters, so a 50-character line loses its last 12; null passes
     * through.
     */
    private static String truncate(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        if (length <= 38) {
            return string.substring(0, length);
        }
        return string.substring(0, 38);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the ad horizontally: a 480 px view and a 320 px ad give 80, and a narrower view
        // gives a negative offset that crops both sides.
        int deltaX = (this.width / 2) - (adWidth / 2);

        frameCanvas.drawBitmap(background, deltaX, 0.0f, null);

        canvas.drawBitmap(frame, 0.0f, 0.0f, null);

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        this.width = width;
        this.height = height;
        frame = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frame);
        frameCanvas.drawColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The link opens on touch down, not on release. All events are
            // consumed.
            case MotionEvent.ACTION_DOWN :
                if (linkUrl != null) {
                    final Uri data = Uri.parse(linkUrl);
                    final Intent intent =
                            new Intent("android.intent.action.VIEW", data);
                    context.startActivity(intent);
                }
                break;
        }

        return true;
    }
}
