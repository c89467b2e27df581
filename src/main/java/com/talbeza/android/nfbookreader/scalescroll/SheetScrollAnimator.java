/*
 * Mirrors a SheetScroller's position into its own scrollX and scrollY and passes the scroller's
 * events on to a SheetScrollAnimator.Callback. The inner ScrollerCallback is the listener given to
 * the scroller it creates. On a position change it first copies the coordinates through
 * updatePosition and then reports whether they moved. Every other event is forwarded unchanged.
 * The enabled flag decides, together with animating, whether the copy happens, and through
 * updateDuration whether scrolls run over normalDuration or with zero duration.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView$ScrollState;

public final class SheetScrollAnimator
{
    private final class ScrollerCallback implements SheetScroller.Callback
    {
        @Override
        public void onPositionChanged()
        {
            // Copying before notifying means the callback already sees the new scrollX and
            // scrollY; the flag tells it whether anything actually moved.
            boolean needsUpdate = updatePosition();
            callback.onAnimationUpdate(needsUpdate);
        }

        @Override
        public void onScrollStart(PageView$ScrollState scrollState)
        {
            callback.onScrollStart(scrollState);
        }

        @Override
        public boolean canScroll(LogicalDirection direction)
        {
            return callback.canScroll(direction);
        }

        @Override
        public RectF getSheetRect(LogicalDirection direction)
        {
            return callback.getSheetRect(direction);
        }

        @Override
        public void onScrollFinished()
        {
            callback.onScrollFinished();
        }

        @Override
        public void onScrolling()
        {
            callback.onScrolling();
        }

        @Override
        public void onAutoSwitch(LogicalDirection direction)
        {
            callback.onAutoSwitch(direction);
        }

        @Override
        public void onScrollBlocked(LogicalDirection direction)
        {
            callback.onScrollBlocked(direction);
        }
    }


    final SheetScrollAnimator.Callback callback;

    /**
     * Created in the constructor with a ScrollerCallback, so every move it makes comes back
     * through onPositionChanged.
     */
    public final  SheetScroller scroller;

    /**
     * Taken from scroller.duration at construction (250 unless changed), so updateDuration can
     * restore it after disabling sets 0.
     */
    public int normalDuration;
    public boolean enabled = true;
    /**
     * While enabled is false and this is true, updatePosition leaves scrollX and scrollY at their
     * old values; handleScrollUpdate clears it.
     */
    boolean animating = false;

    public float scrollX;         //画面左上のX座標。負の値をとることもある
    public float scrollY;

    public SheetScrollAnimator(Context context, Callback callback)
    {
        this.callback = callback;
        this.scroller = new SheetScroller(context, new ScrollerCallback());
        normalDuration = scroller.duration;
    }

    /**
     * Returns true only when a copied coordinate differs from the old one; when the copy is
     * skipped it returns false, so callers send no redraw request.
     */
    final boolean updatePosition()
    {
        boolean moved = false;
        if (enabled || !animating) {
            float oldScrollX = scrollX;
            float oldScrollY = scrollY;
            scrollX = scroller.scrollX;
            scrollY = scroller.scrollY;
            if (oldScrollX != scrollX || oldScrollY != scrollY) {
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Call after changing enabled; disabled gives a duration of 0, so startAutoScroll jumps to the
     * target instead of animating.
     */
    public final void updateDuration()
    {
        scroller.duration = (enabled ? normalDuration : 0);
    }

    /**
     * Clearing animating first forces the copy even when disabled, and onAnimationUpdate(true)
     * fires only if the position really changed.
     */
    public final void handleScrollUpdate()
    {
        animating = false;
        if (updatePosition()) {
            callback.onAnimationUpdate(true);
        }
    }

    public static interface Callback
    {
        void onAnimationUpdate(boolean needsInvalidate);
        void onScrollStart(PageView$ScrollState scrollState);
        boolean canScroll(LogicalDirection direction);
        RectF getSheetRect(LogicalDirection direction);
        void onScrollFinished();
        void onScrolling();
        void onAutoSwitch(LogicalDirection direction);
        void onScrollBlocked(LogicalDirection direction);
    }
}
