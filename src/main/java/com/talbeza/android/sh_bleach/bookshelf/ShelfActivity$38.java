/*
 * Observer for contents-list reception that acts only on CONTENTS_LIST_RECEIVED_OBSERVER
 * notifications, posting each progress step to the activity's handler and restarting cover loading
 * when the list changed.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ShelfActivity$38 implements Observer {
    final ShelfActivity shelfActivity;

    private final Runnable updateRunnable;


    ShelfActivity$38(ShelfActivity activity) {
        this.shelfActivity = activity;
        this.updateRunnable = new ShelfActivity$38$4(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        ObserverNotificationInfo info = (ObserverNotificationInfo)data;
        if(info.type == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
            if(info.receiveInfo.started) {
                this.shelfActivity.handler.post(new ShelfActivity$38$1(this));
            }

            // && binds before ||, so this runs on any change, or on a finish that leaves the
            // current shelf with no books; the end call is skipped while a purchase is processing.
            if(info.receiveInfo.finished && this.shelfActivity.currentShelf.bookInfos.bookList.size() == 0 || info.receiveInfo.changed) {
                if(!this.shelfActivity.purchaseManager.isProcessing()) {
                    this.shelfActivity.handler.post(new ShelfActivity$38$2(this));
                }

                // Status 7 is checked only inside that condition, and the same updateRunnable
                // instance is posted each time.
                if(info.receiveInfo.status == 7) {
                    this.shelfActivity.handler.post(this.updateRunnable);
                }
            }

            if(info.receiveInfo.changed) {
                this.shelfActivity.cancelCoverTask();
                this.shelfActivity.startCoverLoading();
            }
        }

    }
}
