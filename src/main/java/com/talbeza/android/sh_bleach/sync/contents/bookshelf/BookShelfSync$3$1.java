/*
 * Observer registered with the SyncManager for the CONTENTSLIST_USER_DEPEND sync type while a
 * pulled bookshelf response waits to be applied. It holds that response and, once the sync ends,
 * passes the response and the notification to a worker thread.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$State;

import java.util.Observable;
import java.util.Observer;

class BookShelfSync$3$1
implements Observer {

    final BookShelfSync$3 parent;
    final MGConnectionManager$MGResponse response;

    BookShelfSync$3$1(BookShelfSync$3 parent, MGConnectionManager$MGResponse response) {
        this.parent = parent;
        this.response = response;
    }

    // 同期処理完了のイベントを受け取る
    @Override
    public void update(Observable observable, Object object) {
        // The cast assumes each notification for this type carries a SyncNotifyData; any other
        // object throws ClassCastException.
        SyncNotifyData syncNotifyData = (SyncNotifyData) object;
        if (syncNotifyData.state == SyncNotifyData$State.SYNC_END) {
            // The observer removes itself first, so a later SYNC_END for the same type cannot
            // start a second apply. Notifications in other states are ignored and leave it
            // registered.
            parent.sync.syncManager.removeObserverForType(this, SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND);
            Thread thread = new Thread(new BookShelfSync$3$1$1(this, syncNotifyData));
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }
}
