/*
 * Drives the scroll position of a sheet within its view, clamping it to bounds derived from
 * content and view sizes and animating moves through a Scroller. Drags and programmatic moves go
 * through setScrollX and setScrollY, which notify the Callback only on change. startAutoScroll
 * stops any running animation, records an AutoScrollType and starts a new one. computeScroll must
 * then be called repeatedly to advance it. When it finishes, computeScroll reports completion and,
 * for a sheet-switching type, asks the callback to switch sheets in that direction.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView$ScrollState;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

import java.util.EnumMap;

//スクロール操作を制御する。

public final class SheetScroller
{
    public static enum AutoScrollType
    {
        //スクロールのあとにシートの切替えをおこなう。
        //スクロール完了後にシートをどの方向へ切替えるかを示すEnum値。
        KEEP_CURRENT_SHEET(null),                             //シートを切替えない
        SWITCH_SHEET_FORWARD(LogicalDirection.FORWARD),       //次のシートに切替
        SWITCH_SHEET_BACKWARD(LogicalDirection.BACKWARD);     //前のシートに切替

        public final LogicalDirection direction;
        /**
         * Filled once in the static block with the two types that carry a direction, so
         * fromDirection returns null for any direction other than FORWARD or BACKWARD.
         */
        private static final EnumMap<LogicalDirection, AutoScrollType> directionMap =
                new EnumMap<LogicalDirection, AutoScrollType>(LogicalDirection.class);
        static {
            for (AutoScrollType type : AutoScrollType.values()) {
                if (type.direction != null) {
                    directionMap.put(type.direction, type);
                }
            }
        }
        private AutoScrollType(LogicalDirection direction)
        {
            this.direction = direction;
        }
        public static AutoScrollType fromDirection(LogicalDirection d)
        {
            return directionMap.get(d);
        }
    }

    public final  Callback callback;

    final Scroller  scroller;
    /**
     * Set only when startAutoScroll really starts moving, and cleared in computeScroll when that
     * animation finishes; isAutoScrolling reads it.
     */
    private    SheetScroller.AutoScrollType pendingAutoScroll = null;

    /**
     * Length passed to startScroll for each auto-scroll; SheetScrollAnimator sets it to 0 when
     * disabled.
     */
    int duration = 250;


    public boolean  sheetEnabled = true;
    public final DirectionLocker directionLocker;

    boolean dragEnabled = true;
    public Size2D  viewSize   = new Size2D(0, 0);
    public SizeF   contentSize= new SizeF(0, 0);
    public float   minScrollX = 0; //scrollXの下限、上限
    public float   maxScrollX = 0;
    float   minScrollY = 0;
    float   maxScrollY = 0;

    public float    scrollX = 0;         //画面左上のX座標。負の値をとることもある
    public float    scrollY = 0;
    public boolean  overscroll = false;
    public float    switchRatio = 0.5f;
    public float    switchOffset = 0;    //シート切替え時の移動先に加える距離

    public SheetScroller(Context context, Callback callback)
    {
        this.callback = callback;
        this.scroller = new Scroller(context);
        this.directionLocker = new DirectionLocker();
    }

    private static float clamp(float value, float a, float b)
    {
        return Math.max(a, Math.min(b, value));
    }

    /**
     * For a non-negative threshold this is BACKWARD below -threshold, FORWARD above threshold,
     * else null; e.g. threshold 100: -150 gives BACKWARD, 50 gives null.
     */
    static LogicalDirection directionOf(float velocity, float threshold)
    {
        if (velocity < threshold && velocity < -threshold) return LogicalDirection.BACKWARD;
        if (velocity > threshold && velocity > -threshold) return LogicalDirection.FORWARD;
        return null; //NONE
    }


    /**
     * Bounds always include 0 and stretch toward the size difference: content 800 wide in a 600
     * view gives 0..200, content 400 gives -200..0. A difference of exactly -1 counts as 0.
     */
    final void updateBounds()
    {
        float r = contentSize.width - viewSize.width;
        if (r == -1.0f) r = 0f;
        minScrollX = Math.min(0f, r);
        maxScrollX = Math.max(0f, r);
        float b = contentSize.height - viewSize.height;
        if (b == -1.0f) b = 0f;
        minScrollY = Math.min(0f, b);
        maxScrollY = Math.max(0f, b);
    }

    /**
     * Callback fires only on an actual change, so repeated calls with the same value cause no
     * redraws.
     */
    public final void setScrollX(float scrollX)
    {
        boolean moved = (scrollX != this.scrollX);
        this.scrollX = scrollX;
        if (moved) callback.onPositionChanged();
    }



    /**
     * Does nothing once the animation has finished, so completion and any auto-switch are reported
     * once per animation. stopHere applies the current frame and then ends the animation there.
     */
    public final void computeScroll(boolean stopHere)
    {
        if (!scroller.delegate.isFinished()) {
            scroller.delegate.computeScrollOffset();

            float x = scroller.delegate.getCurrX();
            float y = scroller.delegate.getCurrY();
            if ((x <= scroller.minX || scroller.maxX <= x)
                    && (y <= scroller.minY || scroller.maxY <= y)) {
                scroller.delegate.forceFinished(true);
            }

            scroller.delegate.isFinished();

            //現在位置を範囲内に収めてセットする
            int currX = scroller.delegate.getCurrX();
            // Positions outside the Scroller's minX..maxX are pulled back to the nearest bound
            // before being stored.
            setScrollX(currX < scroller.minX ? scroller.minX : currX > scroller.maxX ? (float) scroller.maxX : currX);
            int currY = scroller.delegate.getCurrY();
            setScrollY(currY < scroller.minY ? scroller.minY : currY > scroller.maxY ? (float) scroller.maxY : currY);

            if (stopHere) {
                scroller.delegate.forceFinished(true);
            }
            if (!scroller.delegate.isFinished()) {
                callback.onScrolling();
            }
            else {
                callback.onScrollFinished();
                AutoScrollType autoSwitchType = pendingAutoScroll;
                // Cleared before onAutoSwitch so the callback can start a new auto-scroll without
                // this one's type being consumed again.
                pendingAutoScroll = null;
                if (autoSwitchType != null && autoSwitchType.direction != null) {
                    callback.onAutoSwitch(autoSwitchType.direction);
                }
            }
        }
    }

    public final boolean scrollInDirection(LogicalDirection direction)
    {
        boolean accepted;
        // A refused direction is reported and nothing moves; only FORWARD and BACKWARD are handled
        // below.
        if (!callback.canScroll(direction)) {
            callback.onScrollBlocked(direction);
            accepted = false;
        }
        else {
            AutoScrollType newScroll = AutoScrollType.fromDirection(direction);
            float newScrollX;
            float newScrollY = scrollY;
            switch (direction) {
                case FORWARD:
                    // Targets move the content fully out of view plus switchOffset: content width
                    // 800 and offset 20 gives 820 forward, view width 600 gives -620 backward.
                    newScrollX = contentSize.width + switchOffset;
                    break;
                case BACKWARD:
                    newScrollX = -viewSize.width - switchOffset;
                    break;
                default:
                    throw new AssertionError();
            }
            accepted = startAutoScroll(newScroll, newScrollX, newScrollY);
        }
        return accepted;
    }


    public final boolean startAutoScroll(AutoScrollType type, float newScrollX, float newScrollY)
    {
        boolean scrolled;
        // Stops any running animation at its current position, which also fires its finish and
        // pending auto-switch before the new one replaces it.
        computeScroll(true);

        float tmpX  = scrollX;
        float tmpY  = scrollY;
        // Deltas are rounded: from 10.4 to 200 gives 190, started from 10. If both round to 0
        // nothing starts and pendingAutoScroll is left as it was.
        int tmpHX = Math.round(newScrollX - tmpX);
        int tmpHY = Math.round(newScrollY - tmpY);
        if (tmpHX != 0 || tmpHY != 0) {
            assert type != null;
            pendingAutoScroll = type;

            // A target to the right of the current position reports SCROLL_START_TO_LEFT,
            // otherwise SCROLL_START_TO_RIGHT.
            PageView$ScrollState scrollState = (tmpX < newScrollX) ?
                    PageView$ScrollState.SCROLL_START_TO_LEFT : PageView$ScrollState.SCROLL_START_TO_RIGHT;
            callback.onScrollStart(scrollState);

            Scroller tmp = scroller;
            int duration = this.duration;
            // Widening the Scroller's bounds keeps computeScroll's clamping from cutting an
            // auto-scroll short, since targets like 820 lie outside minScrollX..maxScrollX.
            tmp.minY = Integer.MIN_VALUE;
            tmp.minX = Integer.MIN_VALUE;
            tmp.maxY = Integer.MAX_VALUE;
            tmp.maxX = Integer.MAX_VALUE;

            tmp.delegate.startScroll(Math.round(tmpX), Math.round(tmpY), tmpHX, tmpHY, duration);

            // Applies the first frame immediately and reports onScrolling or, with a zero
            // duration, finishes at once.
            computeScroll(false);
            scrolled = true;
        }
        else {
            scrolled = false;
        }
        return scrolled;
    }

    public final void setScrollY(float scrollY)
    {
        boolean moved = (scrollY != this.scrollY);
        this.scrollY = scrollY;
        if (moved) callback.onPositionChanged();
    }

    public final boolean canScrollX()
    {
        return (minScrollX < maxScrollX);
    }

    public final float clampX(float scrollX)
    {
        return clamp(scrollX, minScrollX, maxScrollX);
    }

    public final boolean canScrollY()
    {
        return (minScrollY < maxScrollY);
    }

    final float clampY(float scrollY)
    {
        return clamp(scrollY, minScrollY, maxScrollY);
    }

    final boolean canSwitchSheet()
    {
        // Sheet switching needs vertical room and either overscroll allowed or no horizontal
        // scrolling.
        return canScrollY() && (overscroll || !canScrollX());
    }

    public final boolean isAutoScrolling()
    {
        return (pendingAutoScroll != null);
    }

    /**
     * Refused while an auto-scroll is pending. Otherwise it animates back inside the bounds
     * without switching sheets, returning false when the position already rounds to its clamped
     * value.
     */
    public final boolean snapToBounds()
    {
        if (isAutoScrolling()) {
            return false;
        }
        float newScrollX = clampX(scrollX);
        float newScrollY = clampY(scrollY);
        return startAutoScroll(SheetScroller.AutoScrollType.KEEP_CURRENT_SHEET, newScrollX, newScrollY);
    }

    public static interface Callback
    {
        void onPositionChanged();
        void onScrollStart(PageView$ScrollState scrollState);
        boolean canScroll(LogicalDirection direction);
        RectF getSheetRect(LogicalDirection direction);
        void onScrollFinished();
        void onScrolling();
        void onAutoSwitch(LogicalDirection direction);
        void onScrollBlocked(LogicalDirection direction);
    }
}
