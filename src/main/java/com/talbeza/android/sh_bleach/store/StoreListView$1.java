/*
 * Reads the scroll state that a StoreListView records, for the adapter it was handed to. Each
 * getter takes the view's scrollLock, the same lock the view's scroll callbacks hold while
 * writing, so a reader sees each value as last written.
 */
package com.talbeza.android.sh_bleach.store;

class StoreListView$1
  implements StoreListView$ListViewStatusListener
{
  final StoreListView listView;
  
  StoreListView$1(StoreListView listView)
  {
    this.listView = listView;
  }
  
  public final boolean isScrolling()
  {
    synchronized (this.listView.scrollLock)
    {
      boolean scrolling = this.listView.scrolling;
      return scrolling;
    }
  }
  
  public final int getFirstVisiblePosition()
  {
    synchronized (this.listView.scrollLock)
    {
      int position = this.listView.firstVisiblePosition;
      return position;
    }
  }
  
  public final int getVisibleItemCount()
  {
    synchronized (this.listView.scrollLock)
    {
      int count = this.listView.childCount;
      return count;
    }
  }
}
