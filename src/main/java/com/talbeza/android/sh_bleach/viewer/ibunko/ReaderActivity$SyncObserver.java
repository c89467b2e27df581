/*
 * Reloads the reader's bookmark list when a sync ends. The observer removes itself at that point,
 * so it must be added to syncManager again to follow a later sync.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$SyncObserver implements Observer {
    final ReaderActivity activity;

    ReaderActivity$SyncObserver(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object obj) {
        // A notice object that is not SyncNotifyData throws ClassCastException here.
        SyncNotifyData data = (SyncNotifyData)obj;
        // Only SYNC_END matters. The observer removes itself first, so bookmarks are reloaded once
        // per registration.
        switch(data.state) {
        case SYNC_END:
            activity.syncManager.removeObserver(this);
            activity.updateBookmarkList();
            break;

        default:
            break;
        }
    }
}
