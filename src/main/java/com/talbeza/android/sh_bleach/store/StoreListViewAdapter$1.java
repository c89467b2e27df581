/*
 * Row touch listener that turns an ACTION_DOWN followed by an ACTION_UP on the same view into a
 * selection of the row's item. DOWN saves the view, position and item in the adapter's shared
 * listTouchDownEvent. CANCEL clears that record if it came from this view. UP calls
 * listSelectedListener only if the saved view is this one, and then always clears the record.
 */
package com.talbeza.android.sh_bleach.store;

import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

class StoreListViewAdapter$1
  implements View.OnTouchListener
{
  final StoreListViewAdapter adapter;
  final int position;
  final MGOnlineContentsListItem item;
  
  StoreListViewAdapter$1(StoreListViewAdapter adapter, int position, MGOnlineContentsListItem item)
  {
    this.adapter = adapter;
    this.position = position;
    this.item = item;
  }
  
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      if (this.adapter.listTouchDownEvent == null) {
        this.adapter.listTouchDownEvent = new StoreListViewAdapter$SavedTouchDownEvent();
      }
      this.adapter.listTouchDownEvent.position = this.position;
      this.adapter.listTouchDownEvent.item = this.item;
      this.adapter.listTouchDownEvent.view = view;
    }
    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
    {
      if ((this.adapter.listTouchDownEvent != null) && (this.adapter.listTouchDownEvent.view == view)) {
        this.adapter.listTouchDownEvent = null;
      }
    }
    else if (event.getAction() == MotionEvent.ACTION_UP)
    {
      if ((this.adapter.listTouchDownEvent != null) && (this.adapter.listTouchDownEvent.view == view)) {
        this.adapter.listSelectedListener.onListSelected(this.adapter.listTouchDownEvent.item);
      }
      this.adapter.listTouchDownEvent = null;
    }
    // Returning true consumes every event, so the row's own onTouchEvent click handling never
    // runs.
    return true;
  }
}
