/*
 * Price button touch listener that calls priceButtonClickedListener with the row's item when an
 * ACTION_UP lands on the same view that got the ACTION_DOWN. The state lives in the adapter's
 * priceTouchDownEvent, which all rows share. DOWN overwrites it, CANCEL clears it only if it came
 * from this view, and UP clears it after the check.
 */
package com.talbeza.android.sh_bleach.store;

import android.view.MotionEvent;
import android.view.View;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

class StoreListViewAdapter$3
  implements View.OnTouchListener
{
  final StoreListViewAdapter adapter;
  final int position;
  final MGOnlineContentsListItem item;
  
  StoreListViewAdapter$3(StoreListViewAdapter adapter, int position, MGOnlineContentsListItem item)
  {
    this.adapter = adapter;
    this.position = position;
    this.item = item;
  }
  
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      if (this.adapter.priceTouchDownEvent == null) {
        this.adapter.priceTouchDownEvent = new StoreListViewAdapter$SavedTouchDownEvent();
      }
      this.adapter.priceTouchDownEvent.position = this.position;
      this.adapter.priceTouchDownEvent.item = this.item;
      this.adapter.priceTouchDownEvent.view = view;
    }
    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
    {
      if ((this.adapter.priceTouchDownEvent != null) && (this.adapter.priceTouchDownEvent.view == view)) {
        this.adapter.priceTouchDownEvent = null;
      }
    }
    else if (event.getAction() == MotionEvent.ACTION_UP)
    {
      if ((this.adapter.priceTouchDownEvent != null) && (this.adapter.priceTouchDownEvent.view == view)) {
        this.adapter.priceButtonClickedListener.onClick(this.adapter.priceTouchDownEvent.item);
      }
      this.adapter.priceTouchDownEvent = null;
    }
    // Returning false leaves the event to the button's own onTouchEvent, so its pressed-state
    // handling still runs.
    return false;
  }
}
