/*
 * Observer passed to StoreUtils.updatePriceButton while subscription info is not yet synced. It
 * ignores the SYNC_START notification. On the first notification with any other state, it removes
 * itself from the sync manager's SUBSCRIPTION_INFO observers.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$State;

import java.util.Observable;
import java.util.Observer;

class StoreListViewAdapter$2
  implements Observer
{
  final StoreListViewAdapter adapter;
  
  StoreListViewAdapter$2(StoreListViewAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public void update(Observable observable, Object data)
  {
    if (((SyncNotifyData)data).state == SyncNotifyData$State.SYNC_START) {
      return;
    }
    this.adapter.syncManager.removeObserverForType(this, SyncConfig$SyncType.SUBSCRIPTION_INFO);
  }
}
