/*
 * Delayed refresh posted by StoreListViewAdapter.notifyDataSetChanged. It does nothing when no
 * status listener is attached or while the list scrolls, and otherwise notifies observers at once.
 * A skipped refresh is not re-posted; StoreListView requests another one when scrolling goes idle.
 */
package com.talbeza.android.sh_bleach.store;

class StoreListViewAdapter$6
  implements Runnable
{
  final StoreListViewAdapter adapter;
  
  StoreListViewAdapter$6(StoreListViewAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public void run()
  {
    synchronized (this.adapter)
    {
      if (this.adapter.statusListener == null) {
        return;
      }
      boolean scrolling = this.adapter.statusListener.isScrolling();
      if (scrolling) {
        return;
      }
    }
    this.adapter.notifyDataSetChangedImmediately();
  }
}
