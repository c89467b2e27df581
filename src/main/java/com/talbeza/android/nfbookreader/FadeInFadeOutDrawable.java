/*
 * Fades a wrapped drawable in and out. setVisible records the level reached and the time, and each
 * draw works out a level from 0 to 1 that moves linearly toward the target over FADE_DURATION. It
 * scales the setAlpha value by that level and invalidates until the fade ends. The wrapped
 * drawable's invalidations and schedules pass through this drawable's callback.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Wraps a drawable (a scroll indicator) so that it fades in when made visible and fades out when
 * hidden, instead of appearing and disappearing at once.
 */
public class FadeInFadeOutDrawable extends Drawable implements Drawable.Callback {
    /** Length of one fade, in milliseconds. */
    public static final long FADE_DURATION = 250;

    private final Drawable drawable;
    /**
     * Alpha set through setAlpha; draw multiplies it by the level, so 255 at level 0.5 gives 128.
     */
    private int alpha = 255;
    private boolean shown = false;
    private long fadeStart = 0;
    /**
     * Level at which the current fade began, so a fade reversed midway continues from there
     * instead of jumping.
     */
    private float startLevel = 0;

    public FadeInFadeOutDrawable(Drawable drawable) {
        if (drawable == null) {
            throw new NullPointerException();
        }
        this.drawable = drawable;
        drawable.setCallback(this);
        // Starts hidden without a fade: with shown false and fadeStart 0, levelAt gives 0 at once.
        super.setVisible(false, false);
    }

    /** 0 = transparent, 1 = opaque, at the given time. */
    private float levelAt(long now) {
        float target = shown ? 1.0f : 0.0f;
        float progress = (now - fadeStart) / (float) FADE_DURATION;
        if (progress >= 1.0f) {
            return target;
        }
        // Fading in from 0, 100 ms in gives progress 0.4 and level 0.4.
        return startLevel + (target - startLevel) * Math.max(0.0f, progress);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (visible != shown) {
            long now = SystemClock.uptimeMillis();
            // Read before shown flips, as the target depends on it; hiding 125 ms into a fade-in
            // from 0 starts at 0.5 and falls over a full 250 ms.
            startLevel = levelAt(now);
            shown = visible;
            fadeStart = now;
            invalidateSelf();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float level = levelAt(now);
        if (level <= 0.0f) {
            // At the start of a fade-in from 0 nothing shows yet, but redrawing must go on until
            // the level rises.
            if (now - fadeStart < FADE_DURATION) {
                invalidateSelf();
            }
            return;
        }
        drawable.setAlpha(Math.round(alpha * level));
        drawable.draw(canvas);
        // Keep drawing until the fade has finished.
        if (now - fadeStart < FADE_DURATION) {
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
