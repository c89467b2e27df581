/*
 * Watches sync notifications for the all-content download, reports an already-running start with a
 * short cancel toast, and then unregisters itself.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$Result;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$State;

import java.util.Observable;
import java.util.Observer;

class ShelfActivity$32 implements Observer {
    final ShelfActivity shelfActivity;


    ShelfActivity$32(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public void update(Observable observable, Object data) {
        SyncNotifyData notifyData = (SyncNotifyData)data;
        // A start with any other result keeps the observer registered; every state that is not a
        // start, such as the end, removes it.
        if(notifyData.state == SyncNotifyData$State.SYNC_START) {
            if(notifyData.result == SyncNotifyData$Result.RESULT_NG_ALREDY_STATED) {
                Toast.makeText(this.shelfActivity, R.string.shelf_msg_batch_download_cancel, Toast.LENGTH_SHORT).show();
                this.shelfActivity.syncManager.removeObserver(this, SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL);
            }
        } else {
            this.shelfActivity.syncManager.removeObserver(this, SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL);
        }

    }
}
