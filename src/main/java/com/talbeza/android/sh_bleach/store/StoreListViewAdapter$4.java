/*
 * Look-inside button touch listener: an ACTION_UP on the view that got the saved ACTION_DOWN calls
 * lookInsideButtonClickedListener with the saved item. The adapter's lookInsideTouchDownEvent
 * holds that DOWN. CANCEL from this view clears it, while UP clears it only when it matches, so an
 * UP from another view leaves the record as it was.
 */
package com.talbeza.android.sh_bleach.store;

import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

class StoreListViewAdapter$4
  implements View.OnTouchListener
{
  final StoreListViewAdapter adapter;
  final int position;
  final MGOnlineContentsListItem item;
  
  StoreListViewAdapter$4(StoreListViewAdapter adapter, int position, MGOnlineContentsListItem item)
  {
    this.adapter = adapter;
    this.position = position;
    this.item = item;
  }
  
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      if (this.adapter.lookInsideTouchDownEvent == null) {
        this.adapter.lookInsideTouchDownEvent = new StoreListViewAdapter$SavedTouchDownEvent();
      }
      this.adapter.lookInsideTouchDownEvent.position = this.position;
      this.adapter.lookInsideTouchDownEvent.item = this.item;
      this.adapter.lookInsideTouchDownEvent.view = view;
    }
    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
    {
      if ((this.adapter.lookInsideTouchDownEvent != null) && (this.adapter.lookInsideTouchDownEvent.view == view)) {
        this.adapter.lookInsideTouchDownEvent = null;
      }
    }
    else if ((event.getAction() == MotionEvent.ACTION_UP) && (this.adapter.lookInsideTouchDownEvent != null) && (this.adapter.lookInsideTouchDownEvent.view == view))
    {
      this.adapter.lookInsideButtonClickedListener.onClick(this.adapter.lookInsideTouchDownEvent.item);
      this.adapter.lookInsideTouchDownEvent = null;
    }
    // Returns false so the button's own touch handling still runs after this listener.
    return false;
  }
}
