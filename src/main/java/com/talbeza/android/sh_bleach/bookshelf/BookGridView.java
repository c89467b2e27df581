/*
 * Shows book covers as rows of a scrolling list and lets the user drag a cover to a new slot while
 * the adapter's selection mode is 3. onInterceptTouchEvent takes a touch on a visible cover,
 * snapshots it into a bitmap, shows that in a floating window through WindowManager and hides the
 * original. onTouchEvent then moves the window with the finger and, on release or cancel, removes
 * it and reports the start and drop indexes to the DropListener. The drag fields are shared by
 * these calls, and clearDragView tears them down. Dragging needs setAdapter with a BookGridAdapter
 * and setDropListener first.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;

public class BookGridView extends BookBaseView implements BookGridStatusListener {
	/**
	 * Set only by setAdapter; while null, dragging is off and getDropIndex returns -1.
	 */
	private BookGridAdapter gridAdapter;
	private BookGridView$DropListener dropListener;
	private WindowManager windowManager;
	/**
	 * Position and size of the floating drag window; its x and y are rewritten on every move and
	 * pushed with updateViewLayout.
	 */
	private WindowManager.LayoutParams dragLayoutParams;
	/**
	 * Snapshot shown in dragView; it is recycled in clearDragView once the view has let go of it.
	 */
	private Bitmap dragBitmap;
	private ImageView dragView;
	/**
	 * Cover index (column + columnCount × row) where the drag started, passed as the first
	 * argument of onDrop.
	 */
	private int dragPosition;
    /**
     * Distance from the cover's left edge to the touch point, so the floating image keeps the same
     * grip point under the finger; reset to -1 after a drop.
     */
    private int touchOffsetX;
    private int touchOffsetY;

	public BookGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final int getVisibleCount() {
        // Returns last minus first, one less than the number of visible positions: with positions
        // 2 to 5 visible it gives 3, so first + getVisibleCount() is the last visible position.
        int lastPosition = getLastVisiblePosition();
        int firstPosition = getFirstVisiblePosition();
        return lastPosition - firstPosition;
	}
	
	@Override
	public final boolean isLineVisible(int position) {
	    // position arrives as a row index without headers; with one header, row 0 is list position
	    // 1.
	    position += getHeaderViewsCount();  // ヘッダー領域を加算します
	    int firstPosition = getFirstVisiblePosition();
        int lastPosition = getLastVisiblePosition();
        return (position >= firstPosition && position <= lastPosition);
	}

	@Override
	public final void recycle() {
		super.recycle();
		
		// Every cover in every row child is released and hidden, so rows reused later start blank
		// and fire no stale clicks.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof BookGridLineView) {
				BookGridLineView gridLine = (BookGridLineView) child;
				final int COUNT = gridLine.container.getChildCount();
				for (int index = 0; index < COUNT; index++)
				{
					final View COVER_VIEW = gridLine.container.getChildAt(index);
					// Assumes every cover view in a row carries its BookItemView as tag; any other
					// tag fails the cast here.
					BookGridLineView$BookItemView itemView = (BookGridLineView$BookItemView) COVER_VIEW.getTag();
					itemView.releaseCover();
					itemView.setOnItemClickListener(null);
					COVER_VIEW.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if ((dropListener != null) && (gridAdapter != null))
        {
            // 並び替えモード 3 の時のみドラッグを受け付けます
            if (gridAdapter.selectionMode == 3) {
                int x = (int) ev.getX() ;
                int y = (int) ev.getY() ;
                // pointToPosition gives a list position that counts headers, or -1 when no row is
                // hit; with no headers -1 is still below the count, so a miss falls through to
                // super.
                int itemNum = pointToPosition(x, y);
                if (itemNum < getHeaderViewsCount()) {
                    // ヘッダー領域に対するタッチ処理は super に任せます
                    return super.onInterceptTouchEvent(ev);
                }
                // Child views are indexed from the first visible position, so the list position is
                // turned into a child index here.
                BookGridLineView gridLine = (BookGridLineView) getChildAt(itemNum - getFirstVisiblePosition());
                if (gridLine == null) {
                    return super.onInterceptTouchEvent(ev);
                }
                
                int itemIndex = getColumnAt(x);         
                View coverView = gridLine.getItemLayout(itemIndex);

                // 書影がない、または非表示の場合は super に任せます
                if ((coverView == null) || (coverView.getVisibility() == INVISIBLE)) {
                    return super.onInterceptTouchEvent(ev);
                }
                
                BookGridLineView$BookItemView itemView = gridLine.getItemView(itemIndex);
                if (itemView == null) {
                    return super.onInterceptTouchEvent(ev);
                }

                // getGlobalVisibleRect fills screen coordinates, which is why it is tested against
                // the raw event coordinates rather than getX and getY.
                Rect iRect = new Rect();
                // 書影エリアタッチでのみ処理します
                itemView.getGlobalVisibleRect(iRect);
                if (!iRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    return super.onInterceptTouchEvent(ev);
                }
                
                // 行が上にはみ出している場合は、書影の下端から位置を求めます
                boolean isUp = gridLine.getTop() < 0;
                int coverPositionY = iRect.top;
                if (isUp) {
                    // For a row clipped at the top, the visible rect's top is the clipped edge, so
                    // the cover's real top is rebuilt as bottom minus full height.
                    coverPositionY = iRect.bottom - itemView.getHeight();
                }
                
                // タッチした部分の書影をキャッシュします
                itemView.setDrawingCacheEnabled(true);
                Bitmap DRAWING_CACHE_BMP = itemView.getDrawingCache();
                // originalBmp is the bitmap that is displayed and later recycled as dragBitmap.
                Bitmap originalBmp = Bitmap.createBitmap(DRAWING_CACHE_BMP);
                
                this.touchOffsetX = x - iRect.left;
                this.touchOffsetY = y - coverPositionY;
                this.dragPosition = getDropIndex(x,y);
                
                // Removes any earlier floating view and bitmap, so only one drag window exists at
                // a time.
                clearDragView();
                dragLayoutParams = new WindowManager.LayoutParams();
                dragLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                dragLayoutParams.x = x - this.touchOffsetX;    // とりあえず、タッチに合わせます
                dragLayoutParams.y = y - this.touchOffsetY;    // とりあえず、タッチに合わせます

                dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                // NOT_TOUCHABLE lets touches pass through the floating image to this grid, so it
                // keeps getting the MOVE and UP events; LAYOUT_NO_LIMITS lets the image be dragged
                // past the screen edges.
                dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                       | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                       | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                       | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                       | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                dragLayoutParams.format = PixelFormat.TRANSLUCENT;
                dragLayoutParams.windowAnimations = 0;

                Context context = getContext();
                ImageView v = new ImageView(context);
                v.setImageBitmap(originalBmp);

                this.dragBitmap = originalBmp;

                // "window" is the WindowManager service name; it is kept so later moves and
                // removal use the same manager.
                this.windowManager = (WindowManager)context.getSystemService("window");
                this.windowManager.addView(v, dragLayoutParams);
                this.dragView = v;
                
                // Hides the original cover so only the floating copy is seen while dragging.
                coverView.setVisibility(View.INVISIBLE);
                // Returning true takes over the gesture; the following events go to onTouchEvent,
                // where the non-null dragView marks an active drag.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag is in progress every event is consumed here and none reaches the list's own
        // scrolling.
        if (this.dragView != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // The same offsets as at the start keep the image under the finger at the point
                // where it was grabbed.
                this.dragLayoutParams.x = x - this.touchOffsetX;
                this.dragLayoutParams.y = y - this.touchOffsetY;
                this.windowManager.updateViewLayout(this.dragView, this.dragLayoutParams);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release, so onDrop is also reported with the index under
            // the last event point.
            case MotionEvent.ACTION_CANCEL:
                clearDragView();

                this.touchOffsetX = -1;
                this.touchOffsetY = -1;
                if (this.dropListener != null) {
                    // x and y were declared in the MOVE case and remain in scope in this switch,
                    // but they must be assigned again because that case did not run.
                    x = (int) ev.getX() ;
                    y = (int) ev.getY() ;
                    int dropPosition = getDropIndex(x, y);
                    this.dropListener.onDrop(this.dragPosition, dropPosition);
                }
                break;
            default:
                break;
            }
            return true;
        }

        return super.onTouchEvent(ev);
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // ドラッグ関連の処理用
        if (adapter instanceof BookGridAdapter) {
            // Registers this view as the adapter's status listener; any other adapter type leaves
            // gridAdapter at its previous value.
            this.gridAdapter = (BookGridAdapter)adapter;
            this.gridAdapter.statusListener = this;
        }
    }

    /* 指定座標のカラム(列)位置を返します */
    private int getColumnAt(int x) {
        int itemIndex = 0;
        // Negative x maps to column 0 without looking at any row.
        if  (x < 0) {
            return itemIndex;
        }

        // 先頭に見えている行を基準にカラム位置を判定します
        int childHeaderViewCount = this.getHeaderViewsCount();
        int gridItemViewIndex = 0;
        // When a header is still on screen, the first row child sits after the header views, so
        // that child becomes the reference row.
        if (this.getFirstVisiblePosition() < childHeaderViewCount) {
            gridItemViewIndex = childHeaderViewCount;
        }
        
        BookGridLineView gridLineItem = (BookGridLineView)getChildAt(gridItemViewIndex);

        Rect ii = new Rect();
        
        // Scans covers from left to right until one's hit rect holds x (left <= x < right). An x
        // outside every cover, even in a gap between covers, runs off the end and gives
        // columnCount-1: with covers at [0,100), [100,200), [200,300), x 150 gives 1 and x 350
        // gives 2.
        while(true) {
            View coverView = gridLineItem.getItemLayout(itemIndex);
            if (coverView == null) {
                itemIndex = gridAdapter.columnCount-1;
                break;
            }
            
            coverView.getHitRect(ii);
            if ((ii.left <= x)
                 && (x < ii.right)) {
                // カラム範囲内です
                break;
            }
            itemIndex++;
        }
        return itemIndex;
    }

    private int getDropIndex(int x, int y) {
        int position;
        // Despite its name, this local holds the row index without headers; -1 is returned when
        // there is no grid adapter.
        int context = -1;
        if (null == this.gridAdapter) {
            position = context;
        } else {
            if (y < 0)  {
                // Above the grid, the drop goes to the first visible row, or one row earlier when
                // y is also above the first child's top; the result is clamped to 0.
                context = (getFirstVisiblePosition()-getHeaderViewsCount());
                if (y < getChildAt(0).getTop()) {
                    context--;
                }
                if (context < 0) {
                    context = 0;
                }
            } else {
                position = pointToPosition(x, y);
                if (position < 0) {
                    // 該当する行がない場合は、最終行か表示範囲の末尾の小さい方を使います
                    final int FIRST_VISIBLE_POSITION = getFirstVisiblePosition();
                    final int LAST_VISIBLE_POSITION = FIRST_VISIBLE_POSITION + getVisibleCount();
                    position = getAdapter().getCount() - 1;
                    if (position >= LAST_VISIBLE_POSITION) {
                        position = LAST_VISIBLE_POSITION;
                    }
                }

                // 行位置を求めます
                context = position-getHeaderViewsCount();
                if (context < 0) {
                    context = 0;
                }
            }
            int itemIndex = getColumnAt(x);
            // カラム(列)最大数×行位置によるオフセットとカラム(列)位置で、
            // カバー位置を算出します
            position = itemIndex + gridAdapter.columnCount * context;
        }
        return position;
    }

    private void clearDragView() {
        if (this.dragView != null) {
            ((WindowManager)getContext().getSystemService("window")).removeView(this.dragView);
            this.dragView.setImageDrawable(null);
            this.dragView = null;
        }
        if (this.dragBitmap != null) {
            this.dragBitmap.recycle();
            this.dragBitmap = null;
        }
    }

    /**
     * A non-null listener is one of the two conditions that enable dragging in
     * onInterceptTouchEvent.
     */
    public void setDropListener(BookGridView$DropListener listener) {
        dropListener = listener;
    }
}
