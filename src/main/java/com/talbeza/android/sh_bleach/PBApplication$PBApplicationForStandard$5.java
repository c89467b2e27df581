/*
 * Adds all purchased contents to the bookshelves after a successful sync notice whose state is not
 * SYNC_START. It acts only when neither a CONTENT nor a MAIN_SHELF sync is still running and the
 * contents-list update is not busy, so a notice from one sync target while another is running is
 * ignored.
 */
package com.talbeza.android.sh_bleach;

import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$Result;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$State;

import java.util.Observable;
import java.util.Observer;

class PBApplication$PBApplicationForStandard$5
    implements Observer {

    PBApplication$PBApplicationForStandard standard;

    PBApplication$PBApplicationForStandard$5(PBApplication$PBApplicationForStandard standard) {
        this.standard = standard;
    }

    public void update(Observable observable, Object data) {
        SyncNotifyData notify = (SyncNotifyData)data;
        if (!(this.standard.syncManager.isRunning(SyncConfig$SyncType.CONTENT))
                && !(this.standard.syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF))
                && (!this.standard.purchaseContentsManager.isContentsListUpdateBusy())) {
            if ((notify.state != SyncNotifyData$State.SYNC_START) && (notify.result == SyncNotifyData$Result.RESULT_OK)) {
                ShelfUtils.addPurchasedToBookshelves(this.standard.databaseManager, null);
            }
        }
    }
}
