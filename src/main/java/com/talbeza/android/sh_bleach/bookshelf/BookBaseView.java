/*
 * List view for the bookshelf that listens to its own scroll events and records the scroll state
 * under a lock. Each time scrolling becomes idle, it posts an adapter refresh one second later. It
 * keeps the BookBaseAdapter given to setAdapter so it can recycle it, restart cover loading
 * through suspendLoading, and release its resources when detached from the window. On detach it
 * also saves the first visible position and its top offset for restorePosition.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talbeza.android.util.ImageViewUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * {@link BookBaseAdapter}を使う本棚用のListViewです。
 */
public class BookBaseView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Set only when setAdapter receives a BookBaseAdapter; otherwise it keeps its previous value,
     * which starts as null.
     */
    BookBaseAdapter adapter;

    private int savedFirstPosition;
    private int savedTop;
    private final Handler handler = new Handler();
    private int scrollState;
    private final Object lock = new Object();

    public BookBaseView(Context context) {
        super(context);
        // Each constructor registers the view as its own scroll listener through the superclass
        // setter.
        super.setOnScrollListener(this);
    }

    public BookBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public BookBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    final void setScrollOffset(int top) {
        // Forces the first row; for example, setScrollOffset(-40) followed by restorePosition
        // selects position 0 with its top 40 px above the list's top edge.
        this.savedFirstPosition = 0;
        this.savedTop = top;
    }

    public void recycle() {
        if (adapter != null) {
            adapter.recycle();
        }
        // Skips the first getHeaderViewsCount() children and releases images only in child view
        // groups after them.
        for (int i = getHeaderViewsCount(); i < getChildCount(); i++) {
            View target = getChildAt(i);
            if (target instanceof ViewGroup) {
                ImageViewUtil.releaseImages((ViewGroup) target);
            }
        }
    }

    final boolean isScrolling() {
        synchronized (lock) {
            // Touch scroll and fling both count as scrolling; only the idle state returns false.
            return scrollState != SCROLL_STATE_IDLE;
        }
    }

    /**
     * 保存したスクロール位置を復元します。
     */
    final void restorePosition() {
        // Uses the values stored by savePosition or setScrollOffset; both are 0 before either has
        // run.
        setSelectionFromTop(this.savedFirstPosition, this.savedTop);
    }

    final void savePosition() {
        // With no children, the previously saved values are kept.
        if (getChildCount() > 0) {
            savedFirstPosition = getFirstVisiblePosition();
            savedTop = getChildAt(0).getTop();
        }
    }

    /**
     * CoverLoadManagerを開始し、登録済みビューのdrawing cacheを有効にします。
     */
    public final void suspendLoading() {
        if (adapter != null) {
            // Clears active, restarts the manager and unflags item observers, setting back the
            // values recycle set.
            adapter.active = false;
            adapter.coverLoadManager.start();
            for (BookItemObserver observer : adapter.itemObservers.values()) {
                observer.released = false;
            }
            for (Iterator<WeakReference<View>> it =  adapter.viewRefs.iterator(); it.hasNext();) {
                View view = it.next().get();
                if (view != null) {
                    // Live views get their drawing cache enabled again, and entries whose views
                    // were collected are pruned.
                    view.setDrawingCacheEnabled(true);
                } else {
                    it.remove(); // viewが収穫されたら特にdrawingCacheのリサイクルは考えなくてよい
                }
            }
        }
    }

    /**
     * ウィンドウから外れるときにリソースを解放し、スクロール位置を保存します。
     */
    @Override
    public void onDetachedFromWindow() {
        // recycle runs before releaseResources, and the position is saved before
        // super.onDetachedFromWindow.
        recycle();
        if (adapter != null) {
            adapter.releaseResources();
        }
        savePosition();

        super.onDetachedFromWindow();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // nothing to do
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        synchronized (lock) {
            // Written under lock so isScrolling, which reads under the same lock, sees the latest
            // state.
            this.scrollState = scrollState;
        }
        if (adapter != null) {
            // Without a BookBaseAdapter, no refresh is scheduled or cancelled.
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    // Fling and touch scroll both call only removeMessages(0) on this view's
                    // handler.
                    handler.removeMessages(0);
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    handler.removeMessages(0);
                    break;
                case SCROLL_STATE_IDLE: // スクロールアクション終了 → 表示開始
                    // Every transition to idle posts a new runnable, so notifyDataSetChanged runs
                    // 1000 ms after scrolling stops.
                    handler.postDelayed(new BookBaseView$1(this), 1000L);
                    break;
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter type is passed to the list, but only a BookBaseAdapter is stored for
        // recycling and loading control.
        super.setAdapter(adapter);
        if (adapter instanceof BookBaseAdapter) {
            this.adapter = (BookBaseAdapter) adapter;
        }
    }
}
