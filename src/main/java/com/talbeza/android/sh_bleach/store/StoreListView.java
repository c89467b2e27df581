/*
 * Extends ListView to track scroll state and pass show and hide events to a
 * StoreListViewBaseAdapter. The view registers itself as its own scroll listener. onScroll and
 * onScrollStateChanged write scrolling, firstVisiblePosition and childCount under scrollLock, and
 * the StoreListView$1 instance handed to the adapter reads them under the same lock. Attaching to
 * or detaching from a window, setVisibility, resumeLoading and pauseLoading call the adapter's
 * onShow or onHide, and release detaches everything.
 */
package com.talbeza.android.sh_bleach.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StoreListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Set only when the adapter given to setAdapter is a StoreListViewBaseAdapter, and null
     * otherwise or after release; every show and hide call checks it first.
     */
    private volatile StoreListView$StoreListViewBaseAdapter adapter = null;
    /**
     * These three fields are written by the scroll callbacks and read through statusListener, and
     * every access holds scrollLock.
     */
    boolean scrolling = false;
    int firstVisiblePosition;
    int childCount;
    final Object scrollLock = new Object();
    /**
     * Extra observer that onScroll forwards the first visible position to.
     */
    private StoreListView$StoreListOnScrollListener scrollListener = null;
    /**
     * One status reader for the view's lifetime, handed to each StoreListViewBaseAdapter passed to
     * setAdapter.
     */
    private final StoreListView$ListViewStatusListener statusListener = new StoreListView$1(this);
    
    public StoreListView(Context context) {
        super(context);
        // AbsListView keeps a single scroll listener, so another setOnScrollListener call would
        // replace this one and stop the state tracking; outside observers can register through
        // setStoreListViewOnScrollListener instead.
        super.setOnScrollListener(this);
    }
    
    public StoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }
    
    /**
     * Has the same effect as attaching to a window or becoming visible: the adapter's onShow.
     */
    public final void resumeLoading(){
        if(adapter != null){
            adapter.onShow();
        }
    }
    
    public final void pauseLoading(){
        if(adapter != null){
            adapter.onHide();
        }
    }
    
    /**
     * Clears the adapter's status listener so the adapter stops reading this view, then drops the
     * adapter and both scroll listeners. Later resumeLoading and pauseLoading calls do nothing
     * until setAdapter is called again.
     */
    public final void release(){
        if(adapter != null){
            adapter.setListViewStatusListener(null);
            adapter = null;
        }
        super.setOnScrollListener(null);
        scrollListener = null;
    }
    
    @Override
    protected void layoutChildren() {
    	//レイアウトのタイミングで、StoreListViewのサイズを再設定してみる
    	int w = this.getMeasuredWidth();
    	int h = this.getMeasuredHeight();
        // Passes the current measured width and height back as EXACTLY specs, so the measure pass
        // before layout keeps the view at its present size.
        this.onMeasure(
        		//サイズ固定
        		MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
        		MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        super.layoutChildren();
    }
    
    @Override
    protected void onAttachedToWindow() {
        if(adapter != null){
            adapter.onShow();
        }
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        if(adapter != null){
            adapter.onHide();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, including mid-scroll, so the range seen by the adapter
        // follows the list as it moves.
        synchronized(scrollLock){
            //スクロール状態を収集（利用先：StoreListViewAdapterのgetView）
            firstVisiblePosition = firstVisibleItem;
            childCount = visibleItemCount;
        }
        // Forwarded only after scrollLock has been released.
        if(scrollListener != null){
            scrollListener.onScroll(firstVisibleItem);
        }
    }

    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch(scrollState){
        // Both FLING and TOUCH_SCROLL mark the list as scrolling, which makes
        // StoreListViewAdapter$6 skip its delayed refresh.
        case OnScrollListener.SCROLL_STATE_FLING:
            synchronized(scrollLock){
                scrolling = true;
            }
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:
            synchronized(scrollLock){
                //スクロールから停止へ移った場合は手動スクロールの終了
                scrolling = false;
                //スクロールの終了を検知した場合のみスクロール状態を収集
                firstVisiblePosition = view.getFirstVisiblePosition();
                childCount = view.getChildCount();
            }
            // With scrolling now false, this asks the adapter for a refresh; StoreListViewAdapter
            // delays it by 400 ms and then applies it because the list is idle. It is called after
            // scrollLock is released, so the adapter's lock is never taken while scrollLock is
            // held.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            synchronized(scrollLock){
                //停止からスクロールに変わればONスクロールの開始
                scrolling = true;
            }
            break;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        
        // Only this adapter type gets show/hide calls and the status listener; any other
        // adapter clears the field.
        if(this.adapter != null && this.adapter != adapter){
            this.adapter.setListViewStatusListener(null);
            this.adapter = null;
        }
        if(adapter instanceof StoreListView$StoreListViewBaseAdapter){
            this.adapter = (StoreListView$StoreListViewBaseAdapter)adapter;
            this.adapter.setListViewStatusListener(statusListener);
        }
    }
    
    public void setStoreListViewOnScrollListener(StoreListView$StoreListOnScrollListener listener){
        scrollListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Every call maps to onShow or onHide, even when the visibility did not change; INVISIBLE
        // and GONE both count as hidden.
        super.setVisibility(visibility);
        
        if(adapter != null){
            if(visibility == View.VISIBLE){
                adapter.onShow();
            }else{
                adapter.onHide();
            }
        }
    }
}
