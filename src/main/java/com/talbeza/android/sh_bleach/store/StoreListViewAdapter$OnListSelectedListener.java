/*
 * Receives the item of a tapped row, called from the row touch listener on ACTION_UP.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

public abstract interface StoreListViewAdapter$OnListSelectedListener
{
  public abstract void onListSelected(MGOnlineContentsListItem item);
}
