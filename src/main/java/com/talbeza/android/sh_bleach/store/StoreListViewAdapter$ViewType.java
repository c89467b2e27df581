/*
 * Row view types; getItemViewType returns their ordinals, so NORMAL is 0 and INDEX is 1.
 */
package com.talbeza.android.sh_bleach.store;

enum StoreListViewAdapter$ViewType
{
  NORMAL,  INDEX;
}
