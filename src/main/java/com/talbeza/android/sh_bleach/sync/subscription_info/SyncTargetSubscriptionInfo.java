/*
 * Implements the sync target that refreshes subscription product information. initialize keeps the
 * purchase contents manager, and setRequestInterface must run before sync or isReady. sync
 * collects subscription products into a new list. If the list is not empty, sync starts a
 * low-priority billing worker thread and passes it this object's handler; otherwise it posts a
 * message to that handler at once. The handler then reports RESULT_OK to the listener that sync
 * stored.
 */
package com.talbeza.android.sh_bleach.sync.subscription_info;

import android.os.Handler;
import android.os.Message;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.inapp_billing.BillingReqSubsProduct;
import com.talbeza.android.sh_bleach.inapp_billing.BillingService;
import com.talbeza.android.sh_bleach.inapp_billing.BillingService$4;
import com.talbeza.android.sh_bleach.inapp_billing.BillingSubscription;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncManager$SyncManagerRequestInterface;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$Result;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$SyncTargetListener;

import java.util.ArrayList;

/**
 * 定期購読商品情報の更新同期の内容を実装する。
 */
public class SyncTargetSubscriptionInfo implements SyncTargetBase {

    /**
     * This is the only argument initialize keeps, so initialize must run before sync, which
     * reaches the billing manager's subscription through it.
     */
    private MGPurchaseContentsManager purchaseContentsManager;
    private SyncManager$SyncManagerRequestInterface requestInterface;
    /**
     * Package-private so the anonymous handler can report to it; each sync call that passes the
     * readiness check replaces it.
     */
    SyncTargetBase$SyncTargetListener listener;

    @Override
    public final void initialize(MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager dbManager,
                           MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager,
                           MGDownloadServiceManager downloadServiceManager, SyncManager syncManager, String did) {
        this.purchaseContentsManager = purchaseContentsManager;
    }

    @Override
    public final void sync(SyncConfig$SyncType type, SyncTargetBase$SyncTargetListener listener) {
        if (!isReady()) {
            // The failure is reported synchronously, and this listener is not stored.
            listener.onSyncResult(SyncTargetBase$Result.RESULT_NG_BAD_CONDITION, null);
            return;
        }

        // Stored before any message can be posted, because handleMessage reads this field rather
        // than the argument.
        this.listener = listener;

        // 定期購読情報を取得する
        ArrayList<BillingReqSubsProduct> subsProducts = new ArrayList<BillingReqSubsProduct>();
        BillingSubscription subscription = purchaseContentsManager.billingManager.subscription;
        // The same list object is installed on the subscription before the collector runs, so
        // entries added through subscription.products appear in subsProducts, whose size picks the
        // branch below.
        subscription.products = subsProducts;
        MGPurchaseContentsManager.runOnContentsList(new BillingSubscription.SubscriptionProductCollector(subscription));
        if (subsProducts.size() > 0) {
            BillingService billingService = subscription.service;
            // The worker gets the subscription, the product list and the handler; handleMessage
            // treats any message it receives as completion.
            Thread thread = new BillingService$4(billingService, subscription, subsProducts, handler);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        } else if (handler != null) {
            // 取得対象がなければすぐに終了を通知する
            Message message = Message.obtain();
            // handleMessage never reads what, so this value does not change the outcome: the
            // listener still gets RESULT_OK.
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * 定期購読商品取得後に定期購読を更新するため通知を受け取る。
     */
    private final Handler handler = new Handler() {
        // The no-argument Handler constructor binds it to the Looper of the thread that builds
        // this object, and handleMessage runs there, ignoring msg.
        @Override
        public void handleMessage(Message msg) {

            // 終了通知
            listener.onSyncResult(SyncTargetBase$Result.RESULT_OK, null);
        }
    };

    @Override
    public final void setRequestInterface(SyncManager$SyncManagerRequestInterface requestInterface) {
        this.requestInterface = requestInterface;
    }

    /**
     * A suspended request interface makes sync answer RESULT_NG_BAD_CONDITION.
     */
    @Override
    public final boolean isReady() {
        // バックグラウンドが実行可能状態か判定する
        return !requestInterface.isSuspended();
    }

    @Override
    public final boolean isSupported(SyncConfig$SyncType type) {
        return type == SyncConfig$SyncType.SUBSCRIPTION_INFO;
    }

    @Override
    public final boolean isWifiOnly() {
        return false;
    }

    @Override
    public final boolean isCancelable() {
        return false;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final boolean isExclusive() {
        return false;
    }

    @Override
    public final int getRetryCount() {
        return 0;
    }

    @Override
    public final int getMaxRetries() {
        return 0;
    }

    @Override
    public final boolean isAlwaysRun() {
        return true;
    }
}
