/*
 * Registers the app for push notifications once the network connection reports a successful
 * sign-in. The application attaches networkObserver to networkConnection, and each successful
 * AUTH_RESULT calls registerIfNeeded. That method does nothing unless the notification setting is
 * on. When it is on, it starts the background notification service and asks GCM for a registration
 * ID if the device has none.
 */
package com.talbeza.android.sh_bleach.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$NetworkConnectionInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.sh_bleach.promotion.PublisBackgroundNotificationService;

import java.util.Observable;
import java.util.Observer;

/**
 * プッシュ通知 (GCM) の登録を管理する.
 * ネットワーク接続後の認証に成功した時点で、お知らせを受け取る設定であれば、お知らせの取得サービスを開始し、
 * 未登録であれば GCM へ登録を要求する.
 */
public class GCMManager {

    /** GCM の送信者 ID */
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    private final Context context;
    final MGDatabaseManager databaseManager;
    final String did;
    public NetworkConnection networkConnection = null;
    public MGAccountManager accountManager = null;

    /** 認証結果を受けて GCM への登録を行うオブザーバ. PBApplication が networkConnection に登録する */
    public final Observer networkObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Every notification sent on this observable must carry an ObserverNotificationInfo,
            // because any other object would fail this cast.
            ObserverNotificationInfo info = (ObserverNotificationInfo) data;
            // Only an authentication result with error code 0 counts, so failed sign-ins and other
            // network notifications are ignored.
            if (info.observerType == ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER
                    && info.networkConnectionInfo.notifyType == ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT
                    && info.networkConnectionInfo.errorCode == 0) {
                registerIfNeeded();
            }
        }
    };

    public GCMManager(Context context, MGDatabaseManager databaseManager, String did) {
        this.context = context;
        this.databaseManager = databaseManager;
        this.did = did;
    }

    /** お知らせを受け取る設定なら、お知らせの取得サービスを開始し、登録 ID を持っていなければ GCM へ登録を要求する */
    final void registerIfNeeded() {
        // Only a stored Integer 1 means "on". Other numbers, other types and a missing value
        // (equals(null) is false) all return here.
        if (!Integer.valueOf(1).equals(PublisPreferenceManager.getInstance().getValue(R.string.setting_key_gcm))) {
            return;
        }
        // The service is started on every successful sign-in while the setting is on, even when
        // the device is already registered.
        this.context.startService(new Intent(this.context, PublisBackgroundNotificationService.class));
        // An empty registration ID means the device has not registered yet, so the register call
        // is made only on that first pass.
        if (GCMRegistrar.getRegistrationId(this.context).length() == 0) {
            GCMRegistrar.register(this.context, SENDER_ID);
        }
    }
}
