/*
 * Base for adapters that StoreListView notifies when it is shown or hidden. StoreListView also
 * gives these adapters a reader of its scroll state, and passes null to detach that reader.
 */
package com.talbeza.android.sh_bleach.store;

import android.widget.BaseAdapter;

public abstract class StoreListView$StoreListViewBaseAdapter
  extends BaseAdapter
{
  /**
   * このAdapterが非表示状態になったことを通知します
   */
  public abstract void onHide();
  
  /**
   * StoreListViewへの状態収集リスナーをセットします
   * @param listener
   */
  public abstract void setListViewStatusListener(StoreListView$ListViewStatusListener listener);
  
  /**
   * このAdapterが表示状態になったことを通知します
   */
  public abstract void onShow();
}
