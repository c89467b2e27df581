/*
 * Wraps the shelf grid and list views, shifts both sideways while a horizontal swipe is in
 * progress and reports a long enough swipe to a SlideAnimationListener. Touch events must be
 * passed to slide, which keeps the down point and a sliding flag from ACTION_DOWN through
 * ACTION_MOVE to ACTION_UP or ACTION_CANCEL. The left and right shelf types, the indicator flag
 * and the search string are shared state. Each of their setters calls updateIndicator, which
 * combines them to show or hide the two arrow views. Child views are looked up by id on every
 * call, and a missing child is skipped.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.talbeza.android.sh_bleach.R;

/**
 * 本棚画面のグリッドとリストを包むレイアウト。
 * 横方向のスワイプで表示内容をずらし、一定量を越えたら左右の本棚の選択をリスナーに通知する。
 * 左右の本棚があるかどうかを矢印（スクロールインジケータ）で示す。
 */
public class PseudoSlideLayout extends FrameLayout {
    private PseudoSlideLayout$SlideAnimationListener listener;
    /**
     * Only chooses which child getScrollOffset reads; setViewMode does not change what is shown.
     */
    private PseudoSlideLayout$ViewMode viewMode = PseudoSlideLayout$ViewMode.GRID;
    /**
     * NONE means there is no shelf on that side, which keeps that arrow hidden.
     */
    private Bookshelf$ShelfType leftShelfType = Bookshelf$ShelfType.NONE;
    private Bookshelf$ShelfType rightShelfType = Bookshelf$ShelfType.NONE;
    private boolean indicatorVisible = false;
    private String searchString = "";
    /**
     * Minimum movement in pixels, scaled for the screen density, before a drag can count as a
     * swipe.
     */
    private final int touchSlop;
    /**
     * Touch position at ACTION_DOWN; every later distance is measured from it.
     */
    private float downX;
    private float downY;
    /**
     * Set once a drag qualifies and kept until ACTION_UP or ACTION_CANCEL, so a swipe that later
     * turns more vertical still moves the content.
     */
    private boolean sliding = false;

    public PseudoSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideAnimationListener(PseudoSlideLayout$SlideAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * 表示中のビュー（グリッドまたはリスト）の先頭行の位置を返す。先頭行が画面外の場合は 0。
     */
    public int getScrollOffset() {
        ListView view = (ListView) findViewById(viewMode == PseudoSlideLayout$ViewMode.GRID ? R.id.shelf_grid_view : R.id.shelf_list_view);
        // Any other case reports 0: an empty list, a missing view or a list scrolled past row 0.
        // For example, row 0 with its top at -30 gives -30.
        if (view == null || view.getChildCount() == 0 || view.getFirstVisiblePosition() != 0) {
            return 0;
        }
        return view.getChildAt(0).getTop();
    }

    public void setViewMode(PseudoSlideLayout$ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void setLeftShelfType(Bookshelf$ShelfType type) {
        leftShelfType = type;
        updateIndicator();
    }

    public void setRightShelfType(Bookshelf$ShelfType type) {
        rightShelfType = type;
        updateIndicator();
    }

    public void setScrollIndicatorInvisible() {
        indicatorVisible = false;
        updateIndicator();
    }

    public void showScrollIndicator() {
        indicatorVisible = true;
        updateIndicator();
    }

    public void setCloudBtnVisibility(int visibility) {
        View cloudButton = findViewById(R.id.cloud_btn);
        if (cloudButton != null) {
            cloudButton.setVisibility(visibility);
        }
    }

    /**
     * 検索中は左右の矢印を出さない。
     */
    public void setSearchString(String searchString) {
        // null is stored as an empty string so that updateIndicator can call length() without a
        // null check.
        this.searchString = searchString == null ? "" : searchString;
        updateIndicator();
    }

    private void updateIndicator() {
        // Arrows need both showScrollIndicator and an empty search, and each side also needs a
        // type other than NONE. With a search of "a", both arrows stay hidden whatever the types
        // are.
        boolean show = indicatorVisible && searchString.length() == 0;
        setArrowVisibility(R.id.slide_arrow_left, show && leftShelfType != Bookshelf$ShelfType.NONE);
        setArrowVisibility(R.id.slide_arrow_right, show && rightShelfType != Bookshelf$ShelfType.NONE);
    }

    private void setArrowVisibility(int id, boolean visible) {
        View arrow = findViewById(id);
        if (arrow != null) {
            // INVISIBLE rather than GONE, so a hidden arrow keeps its space in the layout.
            arrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * タッチイベントから横方向のスワイプを判定し、内容をずらす。
     * 指を離したときに幅の 1/4 を越えていれば左右の本棚の選択を通知する。
     */
    public void slide(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            sliding = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            // A drag becomes a swipe only past the touch slop and when it is more horizontal than
            // vertical. With a slop of 16, dx 20 and dy 25, it stays a vertical scroll.
            if (!sliding && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                sliding = true;
            }
            if (sliding) {
                setContentTranslation(dx);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            float distance = ev.getX() - downX;
            // The content snaps back before the listener is told anything, on cancel as well as on
            // release.
            setContentTranslation(0);
            // getWidth() / 4 is integer division. On a 1080 px layout the swipe must exceed 270
            // px, so dx -300 calls onSlide(-300) and dx 250 does nothing. A cancelled gesture
            // never selects a shelf.
            if (sliding && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(distance) > getWidth() / 4
                    && listener != null) {
                listener.onSlide(distance);
            }
            // Follows every swipe, long enough or not, but never a tap or a vertical scroll.
            if (sliding && listener != null) {
                listener.onSlideAnimationEnd();
            }
            sliding = false;
            break;
        default:
            break;
        }
    }

    private void setContentTranslation(float dx) {
        for (int id : new int[] {R.id.shelf_grid_view, R.id.shelf_list_view}) {
            View view = findViewById(id);
            if (view != null) {
                view.setTranslationX(dx);
            }
        }
    }
}
