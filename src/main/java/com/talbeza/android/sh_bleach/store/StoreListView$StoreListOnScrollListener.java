/*
 * Callback that StoreListView.onScroll calls with the first visible position.
 */
package com.talbeza.android.sh_bleach.store;

public abstract interface StoreListView$StoreListOnScrollListener
{
  public abstract void onScroll(int firstVisible);
}
