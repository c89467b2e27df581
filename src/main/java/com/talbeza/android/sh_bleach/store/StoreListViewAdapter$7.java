/*
 * Connects the adapter to its LocalCoverBitmapLoader. The loader asks for the center of the
 * visible range, an item per position and a cache size, and reports load results back. Any result
 * except END_TASK triggers the adapter's delayed refresh, so rows pick up newly loaded covers.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader;

class StoreListViewAdapter$7
  implements LocalCoverBitmapLoader.LocalCoverBitmapLoaderInterface
{
  final StoreListViewAdapter adapter;
  
  StoreListViewAdapter$7(StoreListViewAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public final int getCurrentPosition()
  {
    return this.adapter.getCenterPosition();
  }
  
  public final MGOnlineContentsListItem getItem(int position)
  {
    return (MGOnlineContentsListItem)this.adapter.getItem(position);
  }
  
  public final void onCoverLoadResult(LocalCoverBitmapLoader.CoverLoadResult result)
  {
    if (result != LocalCoverBitmapLoader.CoverLoadResult.END_TASK) {
      this.adapter.notifyDataSetChanged();
    }
  }
  
  public final int getCacheCapacity()
  {
    // A loadRange of 0 means the whole list, so 25 rows give 25; otherwise the current range is
    // used, such as the default 10.
    return this.adapter.loadRange == 0 ? this.adapter.getCount() : this.adapter.loadRange;
  }
}
