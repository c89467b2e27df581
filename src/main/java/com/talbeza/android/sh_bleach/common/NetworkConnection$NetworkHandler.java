/*
 * Handler bound to the constructing thread's looper that ends the autoUpdate hold-off when message
 * 1 arrives.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.Message;

public class NetworkConnection$NetworkHandler extends Handler {
    final NetworkConnection connection;

    public NetworkConnection$NetworkHandler(NetworkConnection connection) {
        super();
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message message) {
        // Any other message code is ignored.
        if (message.what == 1) {
            connection.setAutoUpdate(false);
        }
    }
}
