/*
 * Coordinates in-app purchases by owning a BillingService, receiving its results as messages on
 * handler, and pushing BillingPurchaseResult objects to Observable observers through notifyResult.
 * Server round-trips for developer payload creation and receipt verification run as MGTaskManager
 * tasks. An error code of -5 from either task sends the job through handleSessionTimeout, which
 * re-authenticates and re-posts it to the same handler. Purchases start by launching
 * BillingPurchaseActivity, and readyForPurchase blocks a second launch until that activity calls
 * onPurchaseFinished. restoreState carries restore progress across messages, so some result codes
 * restart the service thread or relaunch the purchase activity.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGAccountManager$AccountManagerAuthListener;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager$SingleBtnAlertDlgListener;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$CreateDeveloperPayloadListener;
import com.talbeza.android.sh_bleach.common.MGTaskManager$CreateDeveloperPayloadTask;
import com.talbeza.android.sh_bleach.common.MGTaskManager$VerifyReceiptListener;
import com.talbeza.android.sh_bleach.common.MGTaskManager$VerifyReceiptTask;
import com.talbeza.android.sh_bleach.common.SLIM;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Manages billing.
 */
public class BillingManager extends Observable {

    /**
     * Parameter types of Activity.startIntentSenderForResult(IntentSender, int, Intent, int, int,
     * int), used in message 3 to look that method up by reflection on the activity's runtime
     * class.
     */
    static final Class[] intentSenderArgTypes = new Class[]{IntentSender.class, int.class, Intent.class, int.class, int.class, int.class};
    /**
     * 定期購読管理用
     */
    public BillingSubscription subscription = null;
    /**
     * タスクマネージャ
     */
    public MGTaskManager taskManager = null;
    /**
     * アカウントマネージャ
     */
    public MGAccountManager accountManager = null;
    /**
     * 購入コンテンツ情報管理
     */
    public MGPurchaseContentsManager purchaseContentsManager = null;
    /**
     * Activity that launches the purchase PendingIntent in message 3. It must be set through
     * setActivity before that message arrives, because the case dereferences it without a null
     * check and clears it afterwards.
     */
    public WeakReference<Activity> activityRef = null;
    /**
     * Read only by handleSessionTimeout to show the update or maintenance dialog; when it is null
     * or its activity is gone, no dialog is shown.
     */
    public WeakReference<Activity> dialogActivityRef = null;
    /**
     * Weak so the manager does not pin the PackageManager; message 10 uses it to read the billing
     * service's version.
     */
    WeakReference<PackageManager> packageManagerRef = null;
    /**
     * Store endpoints are resolved once per instance; message 11 posts to createApiCheckoutUrl and
     * message 2 posts to verifyApiCheckoutUrl.
     */
    protected final String createCheckoutUrl = SLIM.getStoreUrl("android_checkouts/create");
    protected final String verifyCheckoutUrl = SLIM.getStoreUrl("android_checkouts/verify");
    protected final String createApiCheckoutUrl = SLIM.getStoreUrl("api4app/v1/android_checkouts");
    protected final String verifyApiCheckoutUrl = SLIM.getStoreUrl("api4app/v1/android_checkouts/verify");
    /**
     * Checked by messages 6, 12, 107 and 113. RETRY_RESTORE moves to RESTORING and restarts the
     * service thread, and any other value ends as NOTHING_TO_DO. Nothing in this class sets
     * RETRY_RESTORE.
     */
    public RestoreRequestState restoreState = RestoreRequestState.NOTHING_TO_DO;
    /**
     * メッセージを受け取るハンドラ
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            BillingPurchaseResult result;
            String exExtra = null;
            ArrayList<BillingPurchaseResult.PurchasedData> purchasedDataList = null;
            // obj is read by type: a String becomes the product id passed to buildPurchaseResult,
            // and an ArrayList becomes the purchased list. Job and PendingIntent objects leave
            // both null and are cast inside their own cases.
            if (message.obj instanceof String) {
                exExtra = (String) message.obj;
            } else if (message.obj instanceof ArrayList) {
                purchasedDataList = (ArrayList<BillingPurchaseResult.PurchasedData>) message.obj;
            }
            switch (message.what) {
                case 0:
                    result = buildPurchaseResult(message.what, exExtra);
                    notifyResult(result);
                    break;
                case 2:
                    // 購入レシートの検証
                    final IBillingPurchaseStateChangedJob job2 = (IBillingPurchaseStateChangedJob) message.obj;
                    String verifyApiCheckoutUrlTemp = new StringBuilder(verifyApiCheckoutUrl).toString();
                    MGTaskManager$VerifyReceiptListener verifyReceiptListener = new MGTaskManager$VerifyReceiptListener() {
                        @Override
                        public final void onVerifyResult(int errCode, String message, ArrayList<BillingPurchaseResult.PurchasedData> datas) {
                            // An expired session is not reported to the job. The job is instead
                            // re-posted as message 2 after re-authentication, and it receives its
                            // result later.
                            if (errCode == -5) {
                                handleSessionTimeout(job2);
                            } else {
                                job2.onPurchasesChanged(message, datas);
                            }
                        }
                    };
                    // the job holds the signed data as its developer payload and the signature as its product id
                    new MGTaskManager$VerifyReceiptTask(taskManager, verifyReceiptListener).execute(verifyApiCheckoutUrlTemp, job2.getDeveloperPayload(), job2.getProductId());
                    break;
                case 3:
                    PendingIntent pendingIntent = (PendingIntent) message.obj;
                    // いったんactivityを保持
                    // その後GC対象になるはずなのでフィールドをクリアしておく
                    Activity activity = activityRef.get();
                    Intent intent = new Intent();
                    Method startIntentSender_m = null;
                    if (activity != null) {
                        try {
                            // If the lookup fails, control falls back to PendingIntent.send, which
                            // starts the flow without routing a result back to the activity's
                            // onActivityResult.
                            startIntentSender_m = activity.getClass().getMethod("startIntentSenderForResult", intentSenderArgTypes);
                        } catch (SecurityException e) {
                        } catch (NoSuchMethodException e) {
                        }
                        if (startIntentSender_m != null) {
                            try {
                                // Request code 999 is what the activity sees in onActivityResult.
                                // Exceptions from invoke are swallowed, so a failed launch
                                // produces no message or notification.
                                startIntentSender_m.invoke(activity, pendingIntent.getIntentSender(), 999, intent, 0, 0, 0);
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                pendingIntent.send(activity, 0, intent);
                            } catch (PendingIntent.CanceledException e1) {
                            }
                        }
                        // This runs only when the referent was still alive; if it had already been
                        // collected, activityRef stays non-null but empty.
                        activityRef.clear();
                        activityRef = null;
                    }
                    break;
                case 4:
                    result = buildPurchaseResultList(message.what, purchasedDataList);
                    notifyResult(result);
                    break;
                case 5:
                    result = buildPurchaseResult(message.what, exExtra);
                    notifyResult(result);
                    break;
                // Both codes report their list with status 1000 first. For example, with
                // restoreState RESTORING, the purchase activity is relaunched with this code and
                // the restart flag, and the state then drops to NOTHING_TO_DO.
                case 6:
                case 12:
                    result = buildPurchaseResultList(message.what, purchasedDataList);
                    notifyResult(result);
                    /**
                     * 以降は復元時のみ通過
                     */
                    if (restoreState == RestoreRequestState.RETRY_RESTORE) {
                        // The break skips the reset below, so the state stays RESTORING for the
                        // next round of results from the new service thread.
                        restoreState = RestoreRequestState.RESTORING;
                        startServiceThread();
                        break;
                    } else if (restoreState == RestoreRequestState.RESTORING) {
                        Intent i = new Intent(service.context, BillingPurchaseActivity.class);
                        i.putExtra("extra_message_type", message.what);
                        i.putExtra("extra_is_restart_billing", true);
                        // NEW_TASK is required because service.context is used for the launch and
                        // need not be an Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.context.startActivity(i);
                    }
                    restoreState = RestoreRequestState.NOTHING_TO_DO;
                    break;
                case 7:
                    result = buildPurchaseResult(message.what, exExtra);
                    notifyResult(result);
                    break;
                case 10:
                    // 課金サービスのバージョンを取得
                    PackageManager pm = packageManagerRef.get();
                    if (pm != null) {
                        Intent intent2 = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        intent2.setPackage("com.android.vending");
                        ResolveInfo ri = pm.resolveService(intent2, 0);
                        if (ri == null) {
                            break;
                        }
                        try {
                            PackageInfo pinfo = pm.getPackageInfo(ri.serviceInfo.packageName, 0);
                            billingApiVersion = pinfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            new StringBuilder("(billing)")
                                    .append(e.getClass().getName())
                                    .append(":")
                                    .append(e.getMessage() != null ? e.getMessage() : "");
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11:
                    // developerPayloadの生成
                    final IBillingGenerateDeveloperPayloadPostJob job = (IBillingGenerateDeveloperPayloadPostJob) message.obj;
                    // currentRequestId must be non-null when message 11 arrives, since its
                    // productId, price and title are read here. The listener reads
                    // currentRequestId and currentActivity again when the callback fires, not when
                    // the message is posted.
                    String devPayloadApiCheckoutUrlTemp = new StringBuilder(createApiCheckoutUrl).toString();
                    MGTaskManager$CreateDeveloperPayloadListener devPayloadListener = new MGTaskManager$CreateDeveloperPayloadListener() {
                        @Override
                        public final void onPayload(int errCode, String developerPayload) {
                            if (errCode == -5) {
                                // On re-authentication the job is re-posted as message 11. The
                                // fields below are cleared either way, so the retried message
                                // needs currentRequestId set again before it runs.
                                handleSessionTimeout(job);
                            } else {
                                // create developerPayload Success
                                job.onDeveloperPayloadGenerated(currentRequestId, currentActivity, developerPayload);
                            }
                            // 開放するだけ
                            currentRequestId = null;
                            currentActivity = null;
                        }
                    };
                    new MGTaskManager$CreateDeveloperPayloadTask(taskManager, devPayloadListener).execute(devPayloadApiCheckoutUrlTemp, "SHXM03A", currentRequestId.productId, currentRequestId.price, currentRequestId.title);
                    break;
                // Codes 101 to 104 and 112 ignore obj and report a null list with status 1100; 101
                // also ends any restore in progress.
                case 101:
                    result = buildPurchaseResultList(message.what, (ArrayList<BillingPurchaseResult.PurchasedData>) null);
                    notifyResult(result);
                    restoreState = RestoreRequestState.NOTHING_TO_DO;
                    break;
                case 102:
                    result = buildPurchaseResultList(message.what, (ArrayList<BillingPurchaseResult.PurchasedData>) null);
                    notifyResult(result);
                    break;
                case 103:
                    result = buildPurchaseResultList(message.what, (ArrayList<BillingPurchaseResult.PurchasedData>) null);
                    notifyResult(result);
                    break;
                case 104:
                    result = buildPurchaseResultList(message.what, (ArrayList<BillingPurchaseResult.PurchasedData>) null);
                    notifyResult(result);
                    break;
                case 105:
                    result = buildPurchaseResult(message.what, exExtra);
                    notifyResult(result);
                    break;
                case 106:
                    result = buildPurchaseResult(message.what, exExtra);
                    notifyResult(result);
                    break;
                case 107:
                // Same restart rule as 6 and 12, but a String product id is reported and the
                // purchase activity is never relaunched.
                case 113:
                    result = buildPurchaseResult(message.what, exExtra);
                    notifyResult(result);
                    if (restoreState == RestoreRequestState.RETRY_RESTORE) {
                        restoreState = RestoreRequestState.RESTORING;
                        startServiceThread();
                        break;
                    }
                    restoreState = RestoreRequestState.NOTHING_TO_DO;
                    break;
                case 109:
                    result = buildPurchaseResultList(message.what, purchasedDataList);
                    notifyResult(result);
                    break;
                case 110:
                    result = buildPurchaseResult(message.what, exExtra);
                    notifyResult(result);
                    break;
                case 111:
                    result = buildPurchaseResult(message.what, exExtra);
                    notifyResult(result);
                    break;
                case 112:
                    result = buildPurchaseResultList(message.what, (ArrayList<BillingPurchaseResult.PurchasedData>) null);
                    notifyResult(result);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set false when purchaseItem launches the purchase screen and set true again only by
     * onPurchaseFinished.
     */
    private boolean readyForPurchase = true;
    BillingService service;
    /**
     * -1 until message 10 succeeds; any value at or below the threshold in buildPurchaseResultList
     * selects the older service path.
     */
    int billingApiVersion = -1;
    /**
     * Starts as ERROR, so on the older service a message 0 that arrives before anything updates
     * this field is reported as 105.
     */
    BillingPurchaseActivity.ActivityResult lastResult = BillingPurchaseActivity.ActivityResult.ERROR;
    /**
     * Request and activity for the pending developer-payload call; both are handed to the job and
     * then nulled in message 11's listener.
     */
    BillingRequestId currentRequestId = null;
    Activity currentActivity = null;

    /**
     * コンストラクタ
     */
    public BillingManager(Context c) {
        // The service receives this manager before its handler is registered. Registration goes
        // through a static method, so it is done at class level rather than on this service
        // instance.
        this.service = new BillingService(c, this);
        BillingService.setHandler(handler);
        subscription = new BillingSubscription(service);
        packageManagerRef = new WeakReference<>(c.getPackageManager());
    }

    /**
     * 課金状況画面を開始させる
     *
     * @param context
     * @param pId     プロダクトID
     */
    public static void startPurchaseActivity(Context context, BillingRequestId pId, boolean isRestartBilling) {
        // Requires an Activity context, which is why no NEW_TASK flag is added; any other context
        // throws before anything is launched.
        if (!(context instanceof Activity)) {
            throw new ClassCastException("This context is not Activity context.");
        }
        Intent intent = new Intent(context, BillingPurchaseActivity.class);
        intent.putExtra("extra_product_id", pId);
        intent.putExtra("extra_is_restart_billing", isRestartBilling);
        context.startActivity(intent);
    }

    /**
     * Re-authenticates and then re-posts the job; if authentication fails the job is
     * called back with empty results.
     */
    private void handleSessionTimeout(Object job) {
        // Maps the job type to message code 1, 2 or 11. A job of any other type gets -1, which
        // matches no case in handleMessage.
        final ArrayList<Message> messages = new ArrayList<>();
        int msgId = -1;
        if (job instanceof IBillingGenerateNoncePostJob) {
            msgId = 1;
        } else if (job instanceof IBillingPurchaseStateChangedJob) {
            msgId = 2;
        } else if (job instanceof IBillingGenerateDeveloperPayloadPostJob) {
            msgId = 11;
        }
        messages.add(handler.obtainMessage(msgId, job));

        // The list holds the single message just added, so an auth request is enqueued on every
        // call.
        if (messages.size() <= 1) {
            accountManager.enqueueAuthRequest(null, null, new MGAccountManager$AccountManagerAuthListener() {
                @Override
                public final void onAuthResult(boolean isOnline, int errCode, String ltUrl) {
                    // ltUrl is parsed for an error code, and 0 means authentication succeeded.
                    // Messages are then resent 500 ms apart, for example delays of 0 ms and 500 ms
                    // for two messages; a single message goes out immediately.
                    int e = MGConnectionManager.parseErrorCode(ltUrl);
                    int i;
                    if (e == 0) {
                        for (i = 0; i < messages.size(); ++i) {
                            Message msg = messages.get(i);
                            handler.sendMessageDelayed(msg, (long) (i * 500));
                        }
                    } else {
                        Activity activity = null;
                        if (dialogActivityRef != null) {
                            activity = dialogActivityRef.get();
                        }

                        // -17 shows the app-update dialog and -24 the maintenance dialog; other
                        // codes show nothing but still fail the jobs below.
                        if (activity != null && e == -17) {
                            MGDialogManager.showAppUpdateDialog(activity, (MGDialogManager$SingleBtnAlertDlgListener) null);
                        }

                        if (activity != null && e == -24) {
                            MGDialogManager.showMaintenanceModeDialog(activity, null);
                        }

                        // Each job gets its completion callback with null arguments. new Handler()
                        // binds to the Looper of the thread running onAuthResult, so that thread
                        // must have one.
                        for (i = 0; i < messages.size(); ++i) {
                            final Message msg = messages.get(i);
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (msg.obj instanceof IBillingGenerateNoncePostJob) {
                                        ((IBillingGenerateNoncePostJob) msg.obj).onNonceGenerated();
                                    } else if (msg.obj instanceof IBillingPurchaseStateChangedJob) {
                                        ((IBillingPurchaseStateChangedJob) msg.obj).onPurchasesChanged(null, null);
                                    } else if (msg.obj instanceof IBillingGenerateDeveloperPayloadPostJob) {
                                        ((IBillingGenerateDeveloperPayloadPostJob) msg.obj).onDeveloperPayloadGenerated(null, null, null);
                                    } else {
                                        new RuntimeException("BillingManager.handleSessionTimeout(): Unknown interface object");
                                    }
                                }
                            }, (long) (i * 500));
                        }
                    }

                    // Empties the list once every message is posted, so each message is dispatched
                    // only once.
                    messages.clear();
                }

                @Override
                public final boolean onAuthError(int errCode, String message) {
                    // Returns false for every auth error; failures are handled through
                    // onAuthResult's error code instead.
                    return false;
                }
            });
        }
    }

    /**
     * 不正なクラスから呼び出された場合、RuntimeExceptionを送出する
     *
     * @param callerName java.lang.Classから取得したゆるされたクラス名
     */
    static void checkCallerClass(String callerName) {
        // Walks the stack from the innermost frame and skips frames whose class name contains
        // BillingManager's name, including its inner classes. The first other frame must contain
        // callerName or a RuntimeException is thrown. For example, a call from
        // BillingPurchaseActivity, or from an inner class of it, passes.
        StackTraceElement[] stes = new Throwable().getStackTrace();
        for (StackTraceElement ste : stes) {
            String invokeClass = ste.getClassName();
            if (invokeClass.contains(BillingManager.class.getName())) {
                continue;
            }
            if (invokeClass.contains(callerName)) {
                return;
            } else {
                throw new RuntimeException("Method can only be invoked from BillingPurchaseActivity class.");
            }
        }
    }

    /**
     * Wraps a non-null product id into a one-element list as PurchasedData(productId, -1); a null
     * id yields a null list.
     */
    protected final BillingPurchaseResult buildPurchaseResult(int msgWhat, String productId) {
        BillingPurchaseResult result = null;
        if (productId != null) {
            ArrayList<BillingPurchaseResult.PurchasedData> datas = new ArrayList<>();
            BillingPurchaseResult.PurchasedData data = new BillingPurchaseResult.PurchasedData(productId, -1);
            datas.add(data);
            result = buildPurchaseResultList(msgWhat, datas);
        } else {
            result = buildPurchaseResultList(msgWhat, (ArrayList<BillingPurchaseResult.PurchasedData>) null);
        }
        return result;
    }

    /**
     * status defaults to 1100 and becomes 1000 only for codes 0, 4, 6 and 12. For example, with
     * what 0, billingApiVersion -1 and lastResult ERROR, what becomes 105 and status stays 1100.
     */
    protected final BillingPurchaseResult buildPurchaseResultList(int what, ArrayList<BillingPurchaseResult.PurchasedData> datas) {
        int status = 1100;
        switch (what) {
            case 0:
                // 古い課金サービスで直前の購入画面がエラーの場合は105として扱う
                if (billingApiVersion <= 2002306) {
                    if (lastResult.equals(BillingPurchaseActivity.ActivityResult.ERROR)) {
                        what = 105;
                        break;
                    }
                    status = 1000;
                    break;
                }
                status = 1000;
                break;
            case 4:
            case 6:
            case 12:
                status = 1000;
                break;
            default:
                break;
        }
        BillingPurchaseResult result = new BillingPurchaseResult(status, what, datas);
        return result;
    }

    /**
     * Each call starts a new low-priority thread on the same service; nothing here stops a thread
     * that is already running.
     */
    public final void startServiceThread() {
        Thread thread = new BillingService$3(this.service);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * 課金に関連するActivityの管理のために使用する
     */
    public final void setActivity(Activity a) {
        // Passing null clears and drops the reference, so a later message 3 would fail until an
        // activity is set again.
        if (a == null) {
            if (this.activityRef != null) {
                this.activityRef.clear();
            }
            this.activityRef = null;
        } else {
            try {
                this.activityRef = new WeakReference<Activity>(a);
            } catch (ClassCastException e) {
                throw new ClassCastException("passed argument of Activity didn't Activity class.");
            }
        }
    }

    /**
     * 購入画面を開始する。購入画面の表示中は結果のみを通知する
     *
     * @param context コンテキスト
     * @param item    購入対象
     */
    public final void purchaseItem(final Context context, MGOnlineContentsListItem item) {
        // For example, the first call launches the screen and sets the flag false, and a second
        // call before onPurchaseFinished reports code 105 with the item's pid. If the context is
        // not an Activity, the ClassCastException propagates before the flag changes.
        if (readyForPurchase == true) {
            this.startPurchaseActivity(context, new BillingRequestId(item), false);
            readyForPurchase = false;
        } else {
            notifyResult(buildPurchaseResult(105, item.getPid()));
        }
    }

    /**
     * 結果を通知するメソッド
     */
    protected final void notifyResult(BillingPurchaseResult result) {
        // setChanged is needed because Observable.notifyObservers does nothing unless the object
        // is marked changed. Observers run synchronously on the calling thread, and null results
        // are dropped.
        if (result != null) {
            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }

    /**
     * BillingPurchaseActivityから読み込まれるメソッド
     */
    public final void onPurchaseFinished() {
        // Throws a RuntimeException unless the nearest caller outside BillingManager is
        // BillingPurchaseActivity; only after that check does the next purchaseItem call launch
        // again.
        checkCallerClass(BillingPurchaseActivity.class.getName());
        this.readyForPurchase = true;
    }

    public static enum RestoreRequestState {
        NOTHING_TO_DO,
        RESTORING,
        RETRY_RESTORE;
    }
}
