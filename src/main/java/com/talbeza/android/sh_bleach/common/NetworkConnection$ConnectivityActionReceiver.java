/*
 * Reacts to connectivity broadcasts for one NetworkConnection. When the network is up and the
 * MGConnectionManager flag is set, it schedules a single connect() after 2 s and starts an RSS
 * fetch. When the network goes down, it clears the pending reconnect. If the flag was clear at
 * that point, it sets the flag and broadcasts NETWORK_DISCONNECTED.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbeza.android.sh_bleach.news.RSSItemCache;

public class NetworkConnection$ConnectivityActionReceiver extends BroadcastReceiver {
    final NetworkConnection connection;

    NetworkConnection$ConnectivityActionReceiver(NetworkConnection connection) {
        super();
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkConnection.isNetworkConnected(context)) {
            // Once reconnectPending is set, repeated broadcasts can't reschedule until a result or
            // a network loss clears it.
            if (MGConnectionManager.isEnabled() && !connection.reconnectPending) {
                connection.reconnectPending = true;
                connection.mainHandler.removeCallbacks(connection.connectRunnable);
                connection.mainHandler.postDelayed(connection.connectRunnable, 2000);
                RSSItemCache.startFetch(connection.rssFeedPath, context);
            }
            return;
        }
        connection.reconnectPending = false;
        if (!MGConnectionManager.isEnabled()) {
            MGConnectionManager.setEnabled(true);
            connection.notifyNetworkState(ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_DISCONNECTED);
        }
    }
}
