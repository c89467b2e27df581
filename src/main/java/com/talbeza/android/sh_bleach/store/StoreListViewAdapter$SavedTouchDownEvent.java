/*
 * Mutable record of the view, position and item from the last ACTION_DOWN, compared against the
 * view on ACTION_UP.
 */
package com.talbeza.android.sh_bleach.store;

import android.view.View;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

class StoreListViewAdapter$SavedTouchDownEvent
{
  View view;
  int position;
  MGOnlineContentsListItem item;
}
