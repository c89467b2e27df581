/*
 * Observer that retries parked downloads once the network comes back. On a connected notice it
 * calls getContentsByHttpGet for every URI in pendingUris and then empties the list. Other
 * observer types and notify types do nothing.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

class ReaderActivity$NetworkObserver implements Observer {
    final  ReaderActivity activity;

    ReaderActivity$NetworkObserver(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void update(Observable observable, Object data) {
        ObserverNotificationInfo notifyInfo = (ObserverNotificationInfo)data;
        if(notifyInfo.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
            if(ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED == notifyInfo.networkConnectionInfo.notifyType) {
                // The lock is held through both the loop and clear(), so a URI that HttpGetTask
                // adds under the same lock cannot be cleared without being retried.
                synchronized(this.activity.pendingUris) {
                    Iterator ite = this.activity.pendingUris.iterator();
                    while (ite.hasNext()) {
                        String uri = (String)ite.next();
                        ReaderActivity.getContentsByHttpGet(this.activity, uri);
                    }
                    this.activity.pendingUris.clear();
                }
            }
        }
    }
}
