/*
 * Observer that handleOrderResult attaches to networkConnection when a request is parked for
 * retry. On a NETWORK_CONNECTED notification it replaces dlHandler's pending message 7 with one
 * due at once, in place of the 10-second delay set when the request was parked.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Observable;
import java.util.Observer;

class MGDownloadManager$10 implements Observer {
    final MGDownloadManager manager;

   MGDownloadManager$10(MGDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void update(Observable o, Object e) {
        // The cast assumes every notification from this observable carries an
        // ObserverNotificationInfo; any other argument type throws ClassCastException.
        ObserverNotificationInfo info = (ObserverNotificationInfo)e;
        if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER) {
            if (info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED) {
                manager.scheduleTimeout(0L);
            }
        }
    }
}
