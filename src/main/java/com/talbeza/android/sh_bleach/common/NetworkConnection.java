/*
 * Drives authentication and content-list refresh, and reports each stage to observers as
 * network-connection ObserverNotificationInfo objects. connect() registers a connectivity receiver
 * once, then enqueues an auth request. The auth callback sets the MGConnectionManager flag, fills
 * or refreshes the content list, broadcasts AUTH_RESULT and may schedule retries. Content results
 * arrive through onReply and onContentsResult, and those that report a result pass through
 * notifyContentsUpdate. The receiver, the handler and the auth callback all read and write
 * connecting, reconnectPending, autoUpdate and retryCount, and every delayed connect() goes
 * through mainHandler.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.talbeza.android.sh_bleach.R;

import java.util.Observable;
import java.util.Observer;

/**
 * ネットワーク通信を管理する為のクラス
 */
public class NetworkConnection extends Observable implements MGPurchaseContentsManager$GetConnectionReply, MGTaskManager$GetContentsListConnectionListener {
    public final Context context;
    /**
     * The receiver hands this feed path to RSSItemCache.startFetch when the network returns and it
     * schedules a reconnect.
     */
    final String rssFeedPath;
    public MGAccountManager accountManager;
    public MGPurchaseContentsManager purchaseManager;
    /**
     * Set after the first connect() registers connectivityReceiver, so later calls don't register
     * a second receiver.
     */
    public boolean receiverRegistered = false;
    public NetworkConnection$ConnectivityActionReceiver connectivityReceiver;
    /**
     * Set by the receiver when it schedules a reconnect; an auth success while it is set also
     * broadcasts NETWORK_CONNECTED. It is cleared by notifyContentsUpdate, onContentsResult, an
     * unavailable auth failure and a network loss.
     */
    boolean reconnectPending = false;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so reconnects, retries and posted updates run on that thread.
     */
    final Handler mainHandler = new Handler();
    private final boolean testMode = false;
    /**
     * Holds the result code of the latest auth attempt; the AUTH_RESULT notification reads it back
     * as its errorCode.
     */
    int lastErrorCode;
    // true の間はコンテンツリストの更新を行わない
    public boolean autoUpdate = false;
    /**
     * Receives message 1 ten minutes after setAutoUpdate(true) and turns autoUpdate off again.
     */
    private final NetworkConnection$NetworkHandler networkHandler = new NetworkConnection$NetworkHandler(this);
    /**
     * Set just before the auth request is queued and cleared in both auth branches; while it is
     * set, connect() returns at once.
     */
    public volatile boolean connecting = false;
    /**
     * Counts consecutive failures that scheduled a retry; it is reset by a success or after the
     * sixth failure in a row.
     */
    int retryCount = 0;
    /**
     * Read under lock; once it is set, onReply drops replies and updateContentsIfNeeded does
     * nothing.
     */
    public boolean cancelled = false;
    public boolean updating = false;
    /**
     * Guards the cancelled and updating checks together with the start of a content-list update.
     */
    public final Object lock = new Object();
    /**
     * True after a successful or code-3 content result; false after a failed result or any auth
     * failure.
     */
    public volatile boolean contentsReady = false;
    /**
     * Both the receiver's 2 s reconnect and the 5 s auth retries post this; each poster removes it
     * first, so at most one delayed connect from them is queued.
     */
    final Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public NetworkConnection(Context context, String rssFeedPath) {
        this.context = context;
        this.rssFeedPath = rssFeedPath;
    }

    // ネットワーク接続状態の変化をオブザーバへ通知する
    void notifyNetworkState(ObserverNotificationInfo$NetworkConnectionInfo$NotifyType notifyType) {
        ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.observerType = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
        info.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
        info.networkConnectionInfo.notifyType = notifyType;
        // setChanged must come before notifyObservers, or java.util.Observable delivers nothing.
        setChanged();
        notifyObservers(info);
    }

    /**
     * Broadcasts UPDATE_CONTENTS_RESULT first and only then updates the flags, so observers still
     * see the previous contentsReady value during the call.
     */
    private void notifyContentsUpdate(boolean result, int errorCode, String message) {
        ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.observerType = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
        info.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
        info.networkConnectionInfo.notifyType = ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.UPDATE_CONTENTS_RESULT;
        info.networkConnectionInfo.result = result;
        info.networkConnectionInfo.errorCode = errorCode;
        info.networkConnectionInfo.message = message;
        setChanged();
        notifyObservers(info);
        this.reconnectPending = false;
        // Success and code 3 both mark contents ready and start the ten-minute autoUpdate
        // hold-off, during which updateContentsIfNeeded skips; any other code only clears
        // contentsReady.
        if ((result) || (3 == errorCode)) {
            setAutoUpdate(true);
            this.contentsReady = true;
            return;
        }
        this.contentsReady = false;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which is reported as not
        // connected.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    public final void connect() {
        // The whole attempt is skipped while an auth is in flight or the purchase manager is busy
        // updating its list; the caller gets no signal of this.
        if ((!this.connecting) && (!this.purchaseManager.isContentsListUpdateBusy())) {
            MGConnectionManager.clearCookies();
            if (!this.receiverRegistered) {
                this.connectivityReceiver = new NetworkConnection$ConnectivityActionReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Registered on the application context with RECEIVER_NOT_EXPORTED, so other apps
                // can't deliver to it and it isn't tied to the caller's context.
                this.context.getApplicationContext().registerReceiver(this.connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                this.receiverRegistered = true;
            }
            // Must be set before enqueueing, so that a second connect() from the receiver or a
            // retry is ignored until the callback clears it.
            this.connecting = true;
            this.accountManager.enqueueAuthRequest(null, null, new MGAccountManager$AccountManagerAuthListener() {
                @Override
                public final void onAuthResult(boolean result, int resultCode, String message) {
                    boolean unavailable = false;
                    lastErrorCode = resultCode;
                    if (result) {
                        // A successful auth clears the MGConnectionManager flag; this lets
                        // updateContentsIfNeeded run and stops switchToOnlineMode from
                        // reconnecting.
                        MGConnectionManager.setEnabled(false);
                        // Only reconnects started by the receiver announce NETWORK_CONNECTED.
                        if (reconnectPending) {
                            ObserverNotificationInfo info = new ObserverNotificationInfo();
                            info.observerType = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
                            info.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
                            info.networkConnectionInfo.notifyType = ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.NETWORK_CONNECTED;
                            setChanged();
                            notifyObservers(info);
                        }
                        NetworkConnection.this.connecting = false;

                        // With no cached list, a full list request is made first. The observer
                        // waits for a finished, error-free, uncancelled result with code 7,
                        // removes itself so it fires only once, and posts the incremental update
                        // to mainHandler.
                        if (MGPurchaseContentsManager.isOnlineItemCacheEmpty()) {
                            NetworkConnection.this.purchaseManager.addObserver(new Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                                    if ((info.observerType != ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) || (info.contentsListReceivedInfo.isError) || (!info.contentsListReceivedInfo.isFinished) || (info.contentsListReceivedInfo.isCancelled) || (info.contentsListReceivedInfo.resultCode != 7))
                                        return;
                                    NetworkConnection.this.purchaseManager.deleteObserver(this);
                                    NetworkConnection.this.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateContentsIfNeeded();
                                        }
                                    });
                                }
                            });
                            // The snapshot is taken before the request, so cache reads return the
                            // snapshot until reset() is called.
                            MGPurchaseContentsManager.onlineContentsCache.saveSnapshot();
                            NetworkConnection.this.purchaseManager.requestContentsListUpdate();
                        } else {
                            updateContentsIfNeeded();
                        }

                        // lastErrorCode was set from resultCode at the top, so the reported code
                        // is this attempt's result code.
                        resultCode = lastErrorCode;
                        ObserverNotificationInfo info = new ObserverNotificationInfo();
                        info.observerType = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
                        info.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
                        info.networkConnectionInfo.notifyType = ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT;
                        info.networkConnectionInfo.offline = false;
                        info.networkConnectionInfo.errorCode = resultCode;
                        info.networkConnectionInfo.message = message;
                        setChanged();
                        notifyObservers(info);
                        // A success ends any run of retries.
                        if (NetworkConnection.this.retryCount != 0)
                            NetworkConnection.this.retryCount = 0;
                    } else {
                        NetworkConnection.this.contentsReady = false;
                        // Codes -17, -4 and -24 count as unreachable. Only -4 leaves the
                        // MGConnectionManager flag set; every other code clears it.
                        boolean offConnection = -17 == resultCode;
                        boolean connectionError = -4 == resultCode;
                        boolean offline = -24 == resultCode;
                        MGConnectionManager.setEnabled(connectionError);
                        NetworkConnection.this.connecting = false;
                        if ((offConnection) || (connectionError) || (offline))
                            unavailable = true;
                        // An unavailable result drops the pending reconnect, so the next
                        // connectivity change can schedule a fresh one.
                        if (unavailable)
                            NetworkConnection.this.reconnectPending = false;

                        if (MGPurchaseContentsManager.isOnlineItemCacheEmpty()) {
                            // When the service is unreachable the list request is still made, but
                            // nothing waits to chain an update after it.
                            if (!unavailable) {
                                NetworkConnection.this.purchaseManager.addObserver(new Observer() {
                                    @Override
                                    public void update(Observable observable, Object data) {
                                        ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                                        if ((info.observerType != ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) || (info.contentsListReceivedInfo.isError) || (!info.contentsListReceivedInfo.isFinished) || (info.contentsListReceivedInfo.isCancelled) || (info.contentsListReceivedInfo.resultCode != 7))
                                            return;
                                        NetworkConnection.this.purchaseManager.deleteObserver(this);
                                        NetworkConnection.this.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateContentsIfNeeded();
                                            }
                                        });
                                    }
                                });
                            }
                            MGPurchaseContentsManager.onlineContentsCache.saveSnapshot();
                            NetworkConnection.this.purchaseManager.requestContentsListUpdate();
                        } else {
                            updateContentsIfNeeded();
                        }

                        resultCode = lastErrorCode;
                        ObserverNotificationInfo info = new ObserverNotificationInfo();
                        info.observerType = ObserverNotificationInfo$ObserverType.NETWORK_CONNECTION_OBSERVER;
                        info.networkConnectionInfo = new ObserverNotificationInfo$NetworkConnectionInfo();
                        info.networkConnectionInfo.notifyType = ObserverNotificationInfo$NetworkConnectionInfo$NotifyType.AUTH_RESULT;
                        // offline tells observers whether the failure was one of the three
                        // unreachable codes.
                        info.networkConnectionInfo.offline = unavailable;
                        info.networkConnectionInfo.errorCode = resultCode;
                        info.networkConnectionInfo.message = message;
                        setChanged();
                        notifyObservers(info);

                        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                        // Wi-Fi counts as connected only when it is enabled and has a non-zero IP
                        // address; otherwise mobile data must report DATA_CONNECTED for a retry to
                        // be considered.
                        boolean isWifiConnected = wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null
                                && wifiManager.getConnectionInfo().getIpAddress() != 0;
                        if ((isWifiConnected) || (((TelephonyManager) context.getSystemService("phone")).getDataState() == TelephonyManager.DATA_CONNECTED)) {
                            // Codes -17 and -24 never retry. Otherwise up to five retries run 5 s
                            // apart: failures one to five schedule connect(), and the sixth resets
                            // retryCount to 0 and stops, so the next failure starts a new run.
                            if ((!offConnection) && (!offline)) {
                                NetworkConnection.this.retryCount++;
                                if (NetworkConnection.this.retryCount <= 5) {
                                    NetworkConnection.this.mainHandler.removeCallbacks(NetworkConnection.this.connectRunnable);
                                    NetworkConnection.this.mainHandler.postDelayed(NetworkConnection.this.connectRunnable, 5000);
                                } else
                                    NetworkConnection.this.retryCount = 0;
                            }
                        }
                        // After -17 or -24, content updates are held off for ten minutes through
                        // autoUpdate.
                        if ((offConnection) || (offline))
                            setAutoUpdate(true);
                    }
                }

                @Override
                public final boolean onAuthError(int errorCode, String message) {
                    // Returns false for every error code and does nothing else.
                    return false;
                }
            });
        }
    }

    @Override
    public final void onContentsResult(int status, String message) {
        // Status -5 re-runs connect(), which authenticates again if nothing else is in flight.
        // Statuses 0 and 3 count as success; every other status, -9 included, is a failure
        // carrying the raw status and message.
        this.reconnectPending = false;
        if ((status == 0) || (3 == status))
            notifyContentsUpdate(true, status, message);
        else if (-5 == status)
            connect();
        else if (status == -9) {
            String str1 = this.context.getString(R.string.ecom_shared_error_404) + ":" + String.valueOf(status);
            notifyContentsUpdate(false, status, message);
        } else {
            String str2 = this.context.getString(R.string.ecom_shared_error_unhadled) + ":" + String.valueOf(status);
            notifyContentsUpdate(false, status, message);
        }
    }

    @Override
    public final void onReply(MGConnectionManager$MGResponse mgResponse, boolean isTaskControlling) {
        int errorCode;
        // A missing response or a missing error code maps to -4, the code the auth path treats as
        // a connection error; message is null only when the response itself is null.
        if ((mgResponse == null) || (mgResponse.errorCode == null)) {
            errorCode = -4;
        } else {
            errorCode = MGConnectionManager.parseErrorCode(mgResponse.errorCode);
        }
        String message = (mgResponse == null) ? null : mgResponse.errorCode;
        // A cancelled connection drops the reply without notifying anyone.
        synchronized (this.lock) {
            if (this.cancelled)
                return;
        }
        if (errorCode == 0) {
            // Code 0 reports success only when this reply controls the task; codes 7 and 8 are
            // ignored.
            if (isTaskControlling)
                notifyContentsUpdate(true, errorCode, message);
        } else if (errorCode == 3) {
            notifyContentsUpdate(true, errorCode, message);
        } else if ((errorCode == -17) || (errorCode == -24)) {
            notifyContentsUpdate(false, errorCode, message);
        } else if (errorCode == 7) {

        } else if (errorCode == 8) {

        } else {
            notifyContentsUpdate(false, errorCode, message);
            // Codes other than -8, -15 and -1 send a second failure notification with the same
            // values after the first.
            if ((errorCode != -8) && (errorCode != -15) && (errorCode != -1)) {
                String str;
                if (errorCode == -9) {
                    str = this.context.getString(R.string.ecom_shared_error_404);
                } else {
                    str = this.context.getString(R.string.ecom_shared_error_unhadled);
                }
                new StringBuilder(str).append(":").append(mgResponse == null ? "null" : mgResponse.errorCode);
                notifyContentsUpdate(false, errorCode, message);
            }
        }
    }

    /**
     * true にした場合、10分(600000msec)後に false へ戻す。
     *
     * @param autoUpdate
     */
    public final void setAutoUpdate(boolean autoUpdate) {
        // Any pending message 1 is removed first, so setting true again restarts the ten-minute
        // window and setting false cancels it. Example: true at minute 0 and again at minute 4
        // turns autoUpdate off at minute 14.
        this.autoUpdate = autoUpdate;
        if (this.networkHandler.hasMessages(1))
            this.networkHandler.removeMessages(1);
        if (autoUpdate)
            this.networkHandler.sendMessageDelayed(this.networkHandler.obtainMessage(1), 600000L);
    }

    /** オフラインのときはサインインからやり直して接続する (接続中・更新中なら connect が何もしない) */
    public final void switchToOnlineMode() {
        // Connects only while the MGConnectionManager flag is set, which is the state a network
        // loss or a -4 auth failure leaves behind.
        if (MGConnectionManager.isEnabled()) {
            connect();
        }
    }

    public final void updateContentsIfNeeded() {
        synchronized (this.lock) {
            // Starts an update only when none is running, the connection isn't cancelled, the
            // hold-off isn't active and the MGConnectionManager flag is clear. The check and the
            // start happen under one hold of lock.
            if ((this.updating) || (this.cancelled) || (this.autoUpdate) || (MGConnectionManager.isEnabled()))
                return;
            this.purchaseManager.startUpdateContentsListBySplitOrder(this);
        }
    }

}
