/*
 * Forwards network connection notifications to the dialog manager, with the owning activity as the
 * dialog context. CustomActivity adds it to the application's network connection in onCreate and
 * removes it in onDestroy, so it also fires while the activity is paused.
 */
package com.talbeza.android.sh_bleach.app;

import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo;

import java.util.Observable;
import java.util.Observer;

/**
 * ネットワーク接続状態の通知を受け、MGDialogManagerに渡すobserver。
 */
class CustomActivity$5 implements Observer {
    final CustomActivity activity;

    CustomActivity$5(CustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast requires every notification to carry an ObserverNotificationInfo; any other
        // payload type throws ClassCastException.
        ObserverNotificationInfo info = (ObserverNotificationInfo)data;
        ObserverNotificationInfo$NetworkConnectionInfo networkConnectionInfo = info.networkConnectionInfo;
        MGDialogManager.showConnectionErrorDialog(activity, networkConnectionInfo);
    }
}
