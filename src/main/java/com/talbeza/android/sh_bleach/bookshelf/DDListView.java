/*
 * A list whose rows can be dragged by their handle to a new place. A press inside a row's drag
 * handle snapshots the row into a bitmap and floats it as an overlay window. While that overlay
 * exists, onTouchEvent() moves it with the finger, collapses the dragged row, widens the row at
 * the drop slot and scrolls near the edges. On release it removes the overlay, reports both
 * positions without headers to the drop listener, and restores every row's height. Dragging is
 * enabled only once a drag or drop listener is set.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.util.ImageViewUtil;

public class DDListView extends BookBaseView {
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams;
	private ImageView dragView;
	private Bitmap dragBitmap;
	/**
	 * Distance from the touched row's top to the finger, so that the overlay keeps the row where
	 * it was grabbed.
	 */
	private int touchOffsetY;
	/**
	 * Screen y minus view y at press time, used to place the overlay in screen coordinates.
	 */
	private int rawOffsetY;
	/**
	 * Adapter position of the current drop slot; dragPosition holds the row being dragged.
	 */
	private int currentPosition;
	private int dragPosition;
	private int listHeight;
	private int topBound;
	private int bottomBound;
	private int halfItemHeight;
	private int itemHeight;
	private int dragThreshold;
	private int expandedDividerHeight;
	private final Rect hitRect = new Rect();
	private DDListView$DragListener dragListener;
	private DDListView$DropListener dropListener;
	private int headerCount;
	private int footerCount;

	public DDListView(Context context) {
		super(context);
		this.initDimensions();
	}

	public DDListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.initDimensions();
	}

	public DDListView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.initDimensions();
	}

	/**
	 * Returns the adapter position of the visible child whose bounds contain the point, scanning
	 * from the last child, or -1 if none does. A point above the list is retried one item lower
	 * and the hit moved up by one: with itemHeight 100, y -30 is tested at 70, and a hit at
	 * position 5 returns 4.
	 */
	private int pointToDropPosition(int x, int y) {
		if (y < 0) {
			int position = this.pointToDropPosition(x, y + this.itemHeight);
			if (position > 0) {
				int directPosition = position - 1;

				return directPosition;
			}
		}

		Rect rect = this.hitRect;

		for (int i = -1 + this.getChildCount(); i >= 0; i--) {
			View v = this.getChildAt(i);
			v.getHitRect(rect);

			if (rect.contains(x, y)) {
				return i + this.getFirstVisiblePosition();
			}

		}
		return -1;
	}

	/**
	 * Defaults from resources; a drag start replaces all three with values measured from the
	 * grabbed row.
	 */
	private void initDimensions() {
		Resources resources = this.getResources();
		this.itemHeight = resources.getDimensionPixelSize(R.dimen.tab_shelves_item_height);
		this.halfItemHeight = this.itemHeight / 2;
		this.expandedDividerHeight = resources.getDimensionPixelSize(R.dimen.shelf_collapse_drag_divider_height);
	}

	/**
	 * Takes the overlay off the window and clears its drawable before recycling the bitmap it
	 * showed. Both fields are left null, so a second call does nothing.
	 */
	private void removeDragView() {
		if (this.dragView != null) {
			WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(this.dragView);
			this.dragView.setImageDrawable(null);
			this.dragView = null;
		}
		if (this.dragBitmap != null) {
			this.dragBitmap.recycle();
			this.dragBitmap = null;
		}
	}

	public void onDetachedFromWindow() {
		ImageViewUtil.releaseImages(this);
		super.onDetachedFromWindow();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.dragListener != null || this.dropListener != null) {
			switch (ev.getAction()) {

				case MotionEvent.ACTION_DOWN: {
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int position = this.pointToPosition(x, y);

					// Presses outside any row, and presses on position 0, never start a drag.
					if (position != -1 && position != 0) {
						int dragPosition = position - this.getFirstVisiblePosition();
						ViewGroup viewGroup = (ViewGroup) this.getChildAt(dragPosition);
						if (viewGroup == null) {
							String s = String.valueOf(dragPosition);
							Log.w("DDListView", "(ViewGroup) getChildAt(" + s + ") is null");
							return false;
						}

						this.touchOffsetY = y - viewGroup.getTop();
						this.rawOffsetY = (int) ev.getRawY() - y;

						View dragHandle = viewGroup.findViewById(R.id.bookshelf_drag_handle);
						if (dragHandle != null) {
							int visibility = dragHandle.getVisibility();
							// A GONE handle means the row cannot be dragged; BookshelfListView
							// hides it on its header and footer rows.
							if (visibility == View.GONE)
								return false;

							dragHandle.getDrawingRect(this.hitRect);
							// Dragging only starts when the touch lands on the drag handle
							if (dragHandle.getLeft() < x && x < dragHandle.getRight()) {
								viewGroup.setDrawingCacheEnabled(true);
								Bitmap bitmap = Bitmap.createBitmap(viewGroup.getDrawingCache());
								// The measured row height replaces the resource defaults: a 100 px
								// row gives halfItemHeight 50 and a drop gap of 140 px (100 * 7 /
								// 5).
								this.itemHeight = viewGroup.getHeight();
								this.halfItemHeight = this.itemHeight / 2;
								this.expandedDividerHeight = this.itemHeight * 7 / 5;
								this.headerCount = this.getHeaderViewsCount();
								this.footerCount = this.getFooterViewsCount();
								this.removeDragView();

								this.dragLayoutParams = new WindowManager.LayoutParams();
								this.dragLayoutParams.gravity = Gravity.TOP;
								this.dragLayoutParams.x = 0;
								// The overlay's top in screen coordinates equals the row's top.
								// With row top 200, touch y 230 and raw y 430, touchOffsetY is 30,
								// rawOffsetY is 200, and y = 230 - 30 + 200 = 400.
								this.dragLayoutParams.y = y - this.touchOffsetY + this.rawOffsetY;
								this.dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
								this.dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
								this.dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
										| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
										| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
										| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
								this.dragLayoutParams.format = PixelFormat.TRANSLUCENT;
								this.dragLayoutParams.windowAnimations = 0;

								Context context = this.getContext();
								ImageView imageView = new ImageView(context);

								imageView.setBackgroundColor(context.getResources().getColor(
										R.color.bookshelf_text_item_dropping_bg));
								imageView.setImageBitmap(bitmap);
								this.dragBitmap = bitmap;

								WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
								windowManager.addView(imageView, this.dragLayoutParams);
								this.windowManager = windowManager;
								this.dragView = imageView;
								this.currentPosition = position;
								this.dragPosition = this.currentPosition;
								this.listHeight = this.getHeight();
								int dragThreshold = this.dragThreshold;
								// Near an edge, the bound starts at the press point minus
								// dragThreshold instead of at a third of the height (300 or 600
								// for a 900 px list), so the drag does not scroll at once.
								this.topBound = Math.min(y - dragThreshold, this.listHeight / 3);
								this.bottomBound = Math.max(y + dragThreshold, this.listHeight * 2 / 3);
								return false;
							}
							// A press on the row but off the handle discards any old overlay and
							// falls back to normal list handling.
							this.removeDragView();
							break;
						}
						return false;
					}

					break;
				}
			}

		}

		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		int x;
		int y;
		boolean result = false;
		if ((this.dragListener == null && this.dropListener == null) || this.dragView == null) {
			result = super.onTouchEvent(motionEvent);
			return result;
		}

		int action = motionEvent.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			x = (int) motionEvent.getX();
			y = (int) motionEvent.getY();

			this.dragLayoutParams.y = y - this.touchOffsetY + this.rawOffsetY;
			this.windowManager.updateViewLayout(this.dragView, this.dragLayoutParams);

			// The probe point lies half a row above the dragged row's top: with y 330,
			// touchOffsetY 30 and halfItemHeight 50, itemTop is 250. A hit at or before the
			// dragged row is moved one slot down, and no hit above the list gives slot 0.
			int itemTop = y - this.touchOffsetY - this.halfItemHeight;
			int newPostion = this.pointToDropPosition(0, itemTop);
			if (newPostion >= 0) {
				if (newPostion <= this.dragPosition) {
					newPostion++;
				}
			} else if (itemTop < 0) {
				newPostion = 0;
			}

			if (newPostion >= 0) {
				if (action == MotionEvent.ACTION_DOWN || newPostion != this.currentPosition) {
					this.currentPosition = newPostion;
					int firstVisiblePosition = this.getFirstVisiblePosition();
					int index = this.currentPosition - firstVisiblePosition;
					int offset = this.currentPosition > this.dragPosition ? 1 : 0;
					View dragView = this.getChildAt(this.dragPosition - firstVisiblePosition);
					// Starts at child index headerCount, so the first headerCount visible children
					// keep their size.
					int padding = this.headerCount;

					// Collapse the dragged row and open a gap at the drop position
					while (true) {
						View child = this.getChildAt(padding);
						if (child == null) {
							break;
						}
						int visibility = View.VISIBLE;
						int height = this.itemHeight;
						// The dragged row shrinks to 1 px once the slot moves away from it, and
						// stays full height but invisible while over its own slot.
						if (child.equals(dragView)) {
							if (this.currentPosition != this.dragPosition) {
								height = 1;
							} else {
								visibility = View.INVISIBLE;
							}
						} else if (padding == index + offset && this.currentPosition < this.getCount() - this.footerCount - 1) {
							// The wider gap goes to child index + offset, one further when the
							// slot is below the dragged row; it is skipped once the slot reaches
							// getCount() - footerCount - 1.
							height = this.expandedDividerHeight;
						}

						ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
						layoutParams.height = height;
						child.setLayoutParams(layoutParams);
						child.setVisibility(visibility);
						padding++;
					}
				}

				if (y >= this.listHeight / 3) {
					this.topBound = this.listHeight / 3;
				}

				if (y <= this.listHeight * 2 / 3) {
					this.bottomBound = this.listHeight * 2 / 3;
				}

				// Auto-scroll when the dragged item nears the top or bottom edge
				int offsetMultiplier = 0;
				// Step size in px: 4 beyond a bound, and 16 past halfway to the edge. Example:
				// with height 900 and bottomBound 600, y 700 is under (900 + 600) / 2 = 750 and
				// scrolls 4, while y 800 scrolls 16.
				if (y > this.bottomBound) {
					if (y > (this.listHeight + this.bottomBound) / 2) {
						offsetMultiplier = 16;
					} else {
						offsetMultiplier = 4;
					}
				} else if (y < this.topBound) {
					if (y < this.topBound / 2) {
						offsetMultiplier = -16;
					} else {
						offsetMultiplier = -4;
					}
				}

				if (offsetMultiplier != 0) {
					// Scrolls by re-pinning the row at mid-height to its top minus the step, so
					// positive steps move the content up. If the middle hits a gap, a point lower
					// by the divider height plus 64 px is tried.
					int position = this.pointToPosition(0, this.listHeight / 2);
					if (position == -1) {
						position = this.pointToPosition(0, this.listHeight / 2 + this.getDividerHeight() + 64);
					}

					View dragView = this.getChildAt(position - this.getFirstVisiblePosition());
					if (dragView != null) {
						int top = dragView.getTop();
						int offset = top - offsetMultiplier;
						this.setSelectionFromTop(position, offset);
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			Rect rect = this.hitRect;
			this.dragView.getDrawingRect(rect);
			this.removeDragView();

			// Positions become shelf-row indices once the headers are removed. Example:
			// headerCount 2, footerCount 1 and getCount() 8 leave 5 rows; slot 7 becomes 5, which
			// equals the row count, so it is clamped to the last row, 4.
			this.dragPosition -= this.headerCount;
			this.currentPosition -= this.headerCount;
			if (this.currentPosition == this.getCount() - (this.headerCount + this.footerCount)) {
				this.currentPosition--;
			}

			if (this.currentPosition < 0) {
				this.currentPosition = 0;
			}

			if (this.dropListener != null && this.currentPosition >= 0 && this.currentPosition < this.getCount()) {
				this.dropListener.onDrop(this.dragPosition, this.currentPosition);
			}

			int padding = this.headerCount;

			// Restores every movable child to full height and makes it visible. When a child is
			// missing, one layout pass is forced to create it, and a child still missing after
			// that ends the loop.
			while (true) {
				View child = this.getChildAt(padding);
				if (child == null) {
					this.layoutChildren();
					child = this.getChildAt(padding);
					if (child == null) {
						break;
					}
				}

				ViewGroup.LayoutParams layoutParams1 = child.getLayoutParams();
				layoutParams1.height = this.itemHeight;
				child.setLayoutParams(layoutParams1);
				child.setVisibility(View.VISIBLE);
				padding++;
			}
			break;
		}
		default:
			break;
		}

		result = true;
		return result;
	}

	public void setDragListener(DDListView$DragListener listener) {
		this.dragListener = listener;
	}

	public void setDropListener(DDListView$DropListener listener) {
		this.dropListener = listener;
	}

}
