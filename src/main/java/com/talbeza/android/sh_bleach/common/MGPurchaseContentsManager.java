/*
 * Manages purchasable contents on top of MGContentsManager: it turns purchase and download
 * requests for list items into requests to the download manager, maps billing results onto
 * purchase outcomes, and drives full contents-list updates and per-id list lookups. Shared state
 * is guarded in layers. The static online cache uses the global read/write locks, updateLock
 * guards the update executor and the suppression flag, coverRegisterLock guards the cover queue,
 * and the delayEvaluationIds map is the lock for both delay-evaluation maps. initialize must run
 * before the other calls: it sets the managers, registers the billing observer and starts two
 * background loopers, which shutdownHandlers later stops. checkAndDownloadWithMode decides from
 * the item status, the license and the stored contents info whether to queue a download, queue a
 * license request or report the contents as ready.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.inapp_billing.BillingConsts$PurchaseState;
import com.talbeza.android.sh_bleach.inapp_billing.BillingManager;
import com.talbeza.android.sh_bleach.inapp_billing.BillingManager.RestoreRequestState;
import com.talbeza.android.sh_bleach.inapp_billing.BillingPurchaseResult;
import com.talbeza.android.sh_bleach.inapp_billing.BillingRequestId;
import com.talbeza.android.sh_bleach.main.MainActivity;
import com.talbeza.android.sh_bleach.store.PreviewRenderer;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 *  購入可能コンテンツのマネージャ
 */
public class MGPurchaseContentsManager extends MGContentsManager {

    /**
     * Working directories for list JSON under SLIM.dataDirectory. The split-order list update
     * wipes CONTENTS_LIST_JSON_DIR when it starts, and requestListByCidExecutor wipes
     * LIST_BY_CID_JSON_DIR only while no list-by-cid executor is pending.
     */
    public static final String CONTENTS_LIST_JSON_DIR =
        SLIM.dataDirectory + "json_temp/content_list/";
    public static final String LIST_BY_CID_JSON_DIR =
            SLIM.dataDirectory + "json_temp/list_by_cid/";
    public static final String LIST_BY_SEQUEL_ID_JSON_DIR =
            SLIM.dataDirectory + "json_temp/list_by_sequel_id/";

    /**
     * Receives every download and license request built by the purchase flow. It is set by
     * initialize, so purchase calls made before initialize find it null.
     */
    public MGDownloadManager downloadManager;

    /**
     * Database for contents info, the DOWNLOAD_LIST table and preferences such as LIST_LASTUP.
     * Every direct use here opens it and closes it in a finally block.
     */
    public MGDatabaseManager databaseManager2;

    MGFileManager fileManager2;

    public BillingManager billingManager;

    public NetworkConnection networkConnection;

    /**
     * Handler on the UpdateDbSubHandlerThread looper. It is null before initialize and after
     * shutdownHandlers, and postUpdateDb and postUpdateDbWithMode return false in that state
     * instead of posting.
     */
    public MGPurchaseContentsManager$UpdateDbSubHandler updateDbSubHandler;

    /**
     * Handler that runs list-by-cid executors on their own looper. When it is null,
     * requestListByCidExecutor answers the listener with -7 and "L04" and posts nothing.
     */
    public MGPurchaseContentsManager$ListByCidSubHandler listByCidSubHandler;

    private MGTaskManager taskManager2;

    MGAccountManager accountManager;

    SyncManager syncManager;

    /**
     * コンテンツリストの更新
     */
    MGPurchaseContentsManager$UpdateContentsListExecutor updateContentsListExecutor;

    /**
     * Guards updateContentsListExecutor and listUpdateSuppressed. The same object is passed to the
     * executor's constructor, so the executor can synchronize on it as well.
     */
    final Object updateLock = new Object();

    /**
     * ContentsLoadTask started by startPendingLoadTask and cleared by clearPendingLoadTask. While
     * it is non-null, hasRunningAsyncTask and hasPendingWork report work in progress.
     */
    AsyncTask<Void, Void, Void> pendingLoadTask = null;

    /**
     * Items waiting for cover retrieval. Every access in this class holds coverRegisterLock, and
     * resetCoverRetrieveRegister sets it to null.
     */
    MGPurchaseContentsManager$CoverRetreiveRegister coverRetrieveRegister = null;

    /**
     * Volatile because hasRunningAsyncTask and cancelAllTasks read it from other threads, while
     * clearListRetrieveTask resets it.
     */
    volatile AsyncTask<Void, Void, Void> listRetrieveTask = null;

    final Object coverRegisterLock = new Object();

    /**
     * 接続リトライ回数
     */
    private int retryCount = 0;

    /**
     * 購入中のコンテンツの情報
     */
    final Map<String, MGPurchaseContentsManager$BuyContentsInfo> buyContentsInfoMap =
            new ConcurrentHashMap<String, MGPurchaseContentsManager$BuyContentsInfo>();

    /**
     * Created on the thread that builds the manager, so posted runnables run on that thread's
     * looper. getItemsByIds and getOrLoadContentsItem post here and then wait on a latch with no
     * timeout. Calling either one on that same thread would block forever.
     */
    final Handler mainHandler = new Handler();

    /**
     * 一定期間後の閲覧期限評価中のコンテンツ、Mapで保存する。
     */
    final Map<String, String> delayEvaluationIds = new HashMap<String, String>();
    /**
     * Request flags saved for each contents id under delay evaluation, filled together with
     * delayEvaluationIds and guarded by locking delayEvaluationIds. getOnlineItemList clears only
     * this map, so the ids stay registered.
     */
    final Map<String, MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData> delayEvaluationData =
            new HashMap<String, MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData>();

    /**
     * Set through setListUpdateSuppressed under updateLock and reset to false when a split-order
     * update starts; isUpdating reads it without the lock, which is why it is volatile.
     */
    volatile boolean listUpdateSuppressed = false;

    /**
     * Holds one executor per pending list-by-cid request. It is added before posting and removed
     * through removeListByCidExecutor, and hasPendingWork treats a non-empty list as pending work.
     * The shown code takes no lock around it.
     */
    public final ArrayList<MGPurchaseContentsManager$ListByCidExecutor> listByCidExecutors =
            new ArrayList<MGPurchaseContentsManager$ListByCidExecutor>();

    /**
     * Tracks list-by-sequel-id work. hasPendingWork asks it for live executors, and cancelAllTasks
     * and shutdownHandlers cancel and stop it through static helpers.
     */
    public final MGPurchaseContentsManager$ListBySequelIdSubHandlerController listBySequelIdController =
            new MGPurchaseContentsManager$ListBySequelIdSubHandlerController((byte) 0);

    public boolean autoRestoreEnabled = false;

    /** 画面が一時停止中か (MainActivity が onPause で立て、onResume で下ろす) */
    public volatile boolean suspended = false;

    /**
     * Newest activity first, because addActivity inserts at index 0. getTopActivity consults it
     * only when foregroundActivity is null.
     */
    private final ArrayList<Activity> activityStack = new ArrayList<Activity>();

    /**
     * When set, getTopActivity returns it directly, even if it is finishing, without looking at
     * activityStack.
     */
    public MainActivity foregroundActivity = null;

    /**
     * Callback object handed to sync code, bound to this manager.
     */
    public final MGPurchaseContentsManager$ContentsManagerToolsForSync syncTools =
            new MGPurchaseContentsManager$16(this);

    /**
     * Registered on billingManager in initialize, so billing state changes reach this manager from
     * then on.
     */
    private final Observer billingObserver = new MGPurchaseContentsManager$17(this);

    /**
     * The listener that queueBuyRequest gives the download manager. The caller's own listener is
     * kept in BuyContentsInfo instead.
     */
    private final MGTaskManager$ConnectionNotifyListener connectionListener =
            new MGPurchaseContentsManager$18(this);

    public MGPurchaseContentsManager(Context context, String clientId) {
        // Only stores context and client id through the base class; all other managers and
        // handlers stay unset until initialize.
        super(context, clientId);
    }

    final MGPurchaseContentsManager$BuyContentsInfo getBuyContentsInfo(String contentsId) {
        // Returns null when no purchase is registered for the id.
        return buyContentsInfoMap.get(contentsId);
    }

    public static void emptyHook() {
    }

    /**
     * 共有キャッシュの破棄
     */
    public static void clearSharedCache() {
        // The whole reset runs under the global write lock, so readers holding the read lock never
        // see a cache that is only half cleared. reset drops the saved snapshot, clear empties the
        // entries, and the cached list and index are dropped with them.
        globalWriteLock.lock();
        try {
            onlineContentsCache.reset();
            onlineContentsCache.clear();
            cachedOnlineContentsList = null;
            onlineContentsCache.indexCache = null;
        } finally {
            globalWriteLock.unlock();
        }
    }

    /**
     * Returns the register's isEmpty result, read under coverRegisterLock. The register must be
     * non-null here, because it is dereferenced without a check.
     */
    final boolean isCoverRetrieveRunning() {
        synchronized (coverRegisterLock) {
            return coverRetrieveRegister.isEmpty();
        }
    }

    final MGOnlineContentsListItem getCoverRetrieveItem() {
        MGOnlineContentsListItem result = null;
        synchronized (coverRegisterLock) {
            // Reads the first queued item under the lock. The lock is released before the item is
            // returned, so another thread may change the register right afterwards.
            result = coverRetrieveRegister.getFirstItem();
        }
        return result;
    }

    final Activity getTopActivity() {
        // With no foreground activity set, the first stacked activity that is not finishing wins.
        // For example, with a stack of [B finishing, A], A is returned, and an empty stack returns
        // null.
        if (foregroundActivity == null) {
            for (Activity activity : activityStack)
                if (!activity.isFinishing()) return activity;
            return null;
        } else return foregroundActivity;
    }

    /**
     * Runs under listWriteLock. The delete is committed only if at least one row was removed.
     * An SQLException is logged and swallowed.
     */
    private boolean clearDownloadList() {
        listWriteLock.lock();
        try {
            MGDatabaseManager manager = this.databaseManager2;
            // The open/close pair wraps the whole transaction. close sits in the finally block, so
            // it also runs when getWritableDatabase or the delete throws.
            manager.open();
            try {
                SQLiteDatabase db = manager.helper.getWritableDatabase();
                db.beginTransaction();
                try {
                    // Committing only on a positive count means an empty table leaves the
                    // transaction uncommitted. endTransaction then closes it without any change.
                    if (db.delete("DOWNLOAD_LIST", null, null) > 0) {
                        db.setTransactionSuccessful();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } finally {
                manager.close();
            }
            // The in-memory map is cleared even when the delete found no rows or failed with
            // SQLException. The table and the map are changed while listWriteLock is still held.
            downloadedContentsMap.clear();
        } finally {
            listWriteLock.unlock();
        }
        // Always true, even after a failed delete, so callers cannot detect the failure from the
        // result.
        return true;
    }

    static MGPurchaseContentsManager$BILLING_RESULT toBillingResult(BillingPurchaseResult purchaseResult,
            BillingConsts$PurchaseState state) {
        // Request code 1000 takes its own branch. For example, resultCode 4 with state REFUNDED
        // gives RESULT_REFUNDED, and resultCode 6 gives RESULT_OK_RESTORE_TRANSACTION.
        if (purchaseResult.requestCode == 1000) {
            switch (purchaseResult.resultCode) {
                case 0:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE;
                case 4:
                    // A missing purchase state is treated like PURCHASED and yields RESULT_OK.
                    if (state == null) {
                        return MGPurchaseContentsManager$BILLING_RESULT.RESULT_OK;
                    }
                    switch (state) {
                        case CANCELED:
                        case REFUNDED:
                            return MGPurchaseContentsManager$BILLING_RESULT.RESULT_REFUNDED;
                        case PURCHASED:
                            return MGPurchaseContentsManager$BILLING_RESULT.RESULT_OK;
                        // Any other purchase state leaves the inner switch and ends at
                        // RESULT_OK_RESTORE_TRANSACTION, the same as result codes 6 and 12.
                        default:
                            break;
                    }
                    break;
                case 6:
                case 12:
                    break;
                default:
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE;
            }
            return MGPurchaseContentsManager$BILLING_RESULT.RESULT_OK_RESTORE_TRANSACTION;
        }
        // All other request codes are mapped from resultCode alone. Any code not listed returns
        // RESULT_IGONORE.
        switch (purchaseResult.resultCode) {
            case 5:
                return MGPurchaseContentsManager$BILLING_RESULT.RESULT_CANCEL;
            case 101:
            case 106:
            case 110:
                return MGPurchaseContentsManager$BILLING_RESULT.RESULT_NG;
            case 102:
            case 103:
            case 104:
            case 109:
            case 111:
            case 112:
                return MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE;
            case 105:
                // Code 105 depends on the connection manager. If MGConnectionManager.isEnabled()
                // is true it gives RESULT_NG; otherwise it falls through to
                // RESULT_DO_RESTORE_TRANSACTION.
                if (MGConnectionManager.isEnabled()) {
                    return MGPurchaseContentsManager$BILLING_RESULT.RESULT_NG;
                }
                break;
            case 107:
            case 113:
                return MGPurchaseContentsManager$BILLING_RESULT.RESULT_NG_WITH_MESSAGE;
            // Code 108 always ends at RESULT_DO_RESTORE_TRANSACTION.
            case 108:
                break;
            default:
                return MGPurchaseContentsManager$BILLING_RESULT.RESULT_IGONORE;
        }
        return MGPurchaseContentsManager$BILLING_RESULT.RESULT_DO_RESTORE_TRANSACTION;
    }

    static void notifyConnectionResult(int status, MGOnlineContentsListItem item,
                                       MGTaskManager$ConnectionNotifyListener listener) {
        if (item != null) {
            // The requesting flag is cleared and saved to the database before the listener hears
            // the status, so the listener sees the final state.
            item.setRequesting(false);
            item.updateDatabase();
        }
        if (listener != null) {
            // Sends 0, then the status, then the item's id. Because it reads item.contentsId, a
            // non-null listener needs a non-null item.
            listener.onConnectionNotify(0, status, item.contentsId, null);
        }
    }

    private void syncLicenseFiles(MGOnlineContentsListItem item, MGContentsManager$MGLicense license) {
        if (license != null) {
            // Each downloaded info file, as judged by isInfoFileName, is moved to the front of
            // pendingFiles. For example, with downloaded [a.jpg, i1, i2] and nothing pending, i1
            // is inserted and then i2, giving [i2, i1].
            for (int dindex = 0; dindex < license.downloadedFiles.size(); dindex++) {
                MGContentsManager$MGDLFileItem outItem = license.downloadedFiles.get(dindex);
                new StringBuilder(license.contentId).append(File.separatorChar).append(outItem.path);
                if (!isInfoFileName(outItem.path)) continue;
                boolean hit = false;
                for (MGContentsManager$MGDLFileItem pendingItem : license.pendingFiles) {
                    if (pendingItem.path.equals(outItem.path)) {
                        hit = true;
                        break;
                    }
                }
                // 既に登録済みのファイルが見つかった時点で走査を終える
                if (hit) break;
                // pendingFilesの先頭に挿入
                license.pendingFiles.add(0, outItem);
            }
        }
        // A stored contents info with no license means the download entry for the id is deleted.
        if (databaseManager2.loadContentsInfo(item.contentsId) != null) {
            if (license == null) {
                databaseManager2.deleteDownloadEntry(item.contentsId);
            }
        }
        // cleanOldContents(true) runs only when the item matches the flag mask 24.
        if (item.matchesStatusFlags(24)) {
            cleanOldContents(true);
        }
    }

    private void refundItem(MGOnlineContentsListItem item, MGTaskManager$ConnectionNotifyListener listener) {
        // Calls startDownloadThread(id, true) and clears the stored date before the item is marked
        // not purchased and not downloaded. The refunded message, with the title filled in, is
        // then posted to the main thread with status -101.
        startDownloadThread(item.contentsId, true);
        updateDate(item.contentsId, (Date) null);
        item.setContentsStatus(ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED);
        postNotify(String.format(context.getString(R.string.billing_message_refunded),
                item.getTitle()), -101,
                item, listener);
    }

    private void queueBuyRequest(MGOnlineContentsListItem item,
                                 MGTaskManager$ConnectionNotifyListener listener,
                                 boolean wantLicense,
                                 boolean wantLatest,
                                 boolean checkOrder,
                                 MGPurchaseContentsManager$OnCheckOrderNotifyListener undeterminedListener) {
        String contentsId = item.contentsId;
        // Only the first request for an id stores its listener and flags. A repeated request keeps
        // the earlier BuyContentsInfo but still adds another download request.
        if (!buyContentsInfoMap.containsKey(contentsId)) {
            buyContentsInfoMap.put(contentsId, new MGPurchaseContentsManager$BuyContentsInfo(listener,
                    wantLicense, wantLatest, checkOrder, undeterminedListener));
        }
        downloadManager.addDownloadRequest(item.contentsId, false, connectionListener,
                wantLicense, wantLatest, true, false);
    }

    private void dispatchAction(MGPurchaseContentsManager$ACTION_TYPE action_type, Context context,
                                MGOnlineContentsListItem item,
                                boolean forceDownload, MGTaskManager$ConnectionNotifyListener listener,
                                boolean wantLicense, boolean wantLatest, boolean wantQueue) {
        // Locking this serializes actions across items. The action is applied here only when
        // cancelDownloadItem succeeds or the item matches flag mask 800, and the cancel helper is
        // prepared, completed and notified around it.
        synchronized (this) {
            MGPurchaseContentsManager$InnerCancelDownloading cancelDownloading =
                    new MGPurchaseContentsManager$InnerCancelDownloading(this, item, action_type, context,
                            forceDownload, listener, wantLicense, wantLatest, wantQueue);
            MGPurchaseContentsManager$InnerCancelDownloading.prepare(cancelDownloading);
            if (cancelDownloadItem(item) || item.matchesStatusFlags(800)) {
                MGPurchaseContentsManager$InnerCancelDownloading.complete(cancelDownloading);
                MGPurchaseContentsManager$InnerCancelDownloading.notifyFinished(cancelDownloading);
                // Without a successful cancel and without flag mask 800, this method applies
                // nothing. runApplyAction is the static entry that reaches applyAction directly.
                applyAction(action_type, item, forceDownload, listener, wantLicense, wantLatest, wantQueue);
            }
        }
    }

    private void applyAction(MGPurchaseContentsManager$ACTION_TYPE action_type,
                             MGOnlineContentsListItem item, boolean forceDownload,
                             MGTaskManager$ConnectionNotifyListener listener,
                             boolean wantLicense, boolean wantLatest, boolean wantQueue) {
        switch (action_type) {
            case SWITCH_ACTION_FROM_LOOKINSIDE_DOWNLOADING:
                // Switching away from look-inside resets the counters and deletes
                // "<contentsId>/license" together with its backup, before the full download
                // starts.
                item.setDownloadedCount(0);
                item.setPendingCount(0);
                item.setRetryCount(0);
                MGFileManager.deleteFileAndBackup(new StringBuilder(item.contentsId)
                        .append(File.separatorChar).append("license").toString());
                // With wantQueue false, the item is set to CONTENTS_DOWNLOADING and the download
                // goes straight to the download manager with the caller's listener. Otherwise it
                // waits as DOWNLOAD_NOTIFY_WAITING behind a buy request with checkOrder true.
                if (!wantQueue) {
                    item.setContentsStatus(ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING);
                    downloadManager.addDownloadRequest(item.contentsId, forceDownload,
                            listener, wantLicense, wantLatest, false, true);
                    break;
                }
                item.setContentsStatus(ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                queueBuyRequest(item, listener, wantLicense, wantLatest, true, null);
                break;
            case DELETE_NON_PURCHASED_CONTENTS:
                // Items that carry the purchase flag are left untouched by this action.
                if (!item.isPurchaseFlag()) {
                    startDownloadThread(item.contentsId, true);
                }
                break;
            case REFUND:
                refundItem(item, listener);
                break;
            // Any other action type is ignored.
            default:
                break;
        }
    }

    static void startPendingLoadTask(MGPurchaseContentsManager manager) {
        // Overwrites any earlier task reference. hasRunningAsyncTask and cancelAllTasks only see
        // the newest task.
        manager.pendingLoadTask = new MGPurchaseContentsManager$ContentsLoadTask(manager);
        manager.pendingLoadTask.execute(new Void[0]);
    }

    static void finishUpdate(MGPurchaseContentsManager manager, int code) {
        manager.finishUpdateWithCode(code);
    }

    static void registerCoverRetrieveItem(MGPurchaseContentsManager manager, MGOnlineContentsListItem item) {
        synchronized (manager.coverRegisterLock) {
            // The item is added under coverRegisterLock, the same lock the readers take.
            manager.coverRetrieveRegister.addItem(item);
        }
    }

    static void dispatchRefund(MGPurchaseContentsManager manager, MGOnlineContentsListItem item,
                               MGTaskManager$ConnectionNotifyListener listener) {
        // Goes through dispatchAction, so the refund happens only after the item's download is
        // cancelled or when the item matches flag mask 800.
        manager.dispatchAction(MGPurchaseContentsManager$ACTION_TYPE.REFUND, null, item, false, listener,
                false, false, false);
    }

    static void runApplyAction(MGPurchaseContentsManager manager, MGPurchaseContentsManager$ACTION_TYPE action_type,
                               MGOnlineContentsListItem item, boolean forceDownload,
                               MGTaskManager$ConnectionNotifyListener listener, boolean wantLicense,
                               boolean wantLatest, boolean wantQueue) {
        manager.applyAction(action_type, item, forceDownload, listener, wantLicense, wantLatest, wantQueue);
    }

    static void removeListByCidExecutor(MGPurchaseContentsManager manager,
                                        MGPurchaseContentsManager$ListByCidExecutor executor) {
        // Runs without a lock, like every other access to listByCidExecutors here.
        manager.listByCidExecutors.remove(executor);
    }

    static void notifyGetImageTask(MGPurchaseContentsManager manager,
            ObserverNotificationInfo$GetImageTaskInfo$GetImageTaskNotificationType type) {
        ObserverNotificationInfo$ObserverType observerType = ObserverNotificationInfo$ObserverType.GET_IMAGE_TASK_OBSERVER;
        ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.observerType = observerType;
        // Only TASK_BEGIN and TASK_END get a GetImageTaskInfo. Any other type is logged, and
        // observers are still notified with that field left unset.
        switch (type) {
            case TASK_BEGIN:
            case TASK_END:
                info.getImageTaskInfo = new ObserverNotificationInfo$GetImageTaskInfo(type);
                break;
            default:
                Log.e("PUBLIS", "MGPurchaseContentsManager:createInfo notification type invalid");
                break;
        }
        // The manager is marked changed and then notifies its observers with the info.
        manager.setChanged();
        manager.notifyObservers(info);
    }

    static void postErrorNotify(MGPurchaseContentsManager manager, String text, MGOnlineContentsListItem item,
                                MGTaskManager$ConnectionNotifyListener listener) {
        // Status -100 marks an error, while refundItem uses -101 for the same kind of notice.
        manager.postNotify(text, -100, item, listener);
    }

    static void requestListByCidWithMode(MGPurchaseContentsManager manager, List<String> idList,
                                         MGTaskManager$GetContentsListConnectionListener listener,
                                         boolean asyncMode) {
        // Passes merge false and fromContentListAction false. requestContentsListByIds passes
        // merge and fromContentListAction true with asyncMode false.
        manager.requestListByCidExecutor(idList, listener, asyncMode, false, false);
    }

    static void setListUpdateSuppressed(MGPurchaseContentsManager manager, boolean suppressed) {
        synchronized (manager.updateLock) {
            // Written under updateLock, the lock startUpdateContentsListBySplitOrder holds when it
            // resets the flag to false.
            manager.listUpdateSuppressed = suppressed;
        }
    }

    /** The user-dependent contents-list sync of a list update is running (listUpdateSuppressed). */
    final boolean isUpdating() {
        // Reads the volatile flag without taking updateLock.
        return this.listUpdateSuppressed;
    }

    private void postNotify(String text, int status,
                            MGOnlineContentsListItem item,
                            MGTaskManager$ConnectionNotifyListener listener) {
        // Delivery happens later on the main handler's thread, not on the calling thread.
        mainHandler.post(new MGPurchaseContentsManager$12(this, status, item, listener, text));
    }

    private void requestListByCidExecutor(
            List<String> idList,
            MGTaskManager$GetContentsListConnectionListener listener,
            boolean asyncMode,
            boolean merge,
            boolean fromContentListAction) {
        // A null id list answers with -2 and "400", and a missing handler answers with -7 and
        // "L04". Both return at once, and the listener may be null in either case.
        if (idList == null) {
            Log.e("PUBLIS", "MGPurchaseContentsManager::requestContentsListByCid error end. "
                    + "contentsIdList is null!!");
            if (listener != null) {
                listener.onContentsResult(-2, "400");
            }
            return;
        }
        if (listByCidSubHandler == null) {
            Log.w("PUBLIS",
                    "MGPurchaseContentsManager::requestContentsListByCid cancelled. "
                    + "application may be finished");
            if (listener != null) {
                listener.onContentsResult(-7, "L04");
            }
            return;
        }
        // The cid JSON directory is wiped only while no executor is pending, so files of an
        // executor still in flight are kept.
        if (this.listByCidExecutors.isEmpty())
            MGFileManager.deleteFileAndBackup(LIST_BY_CID_JSON_DIR);
        MGPurchaseContentsManager$ListByCidExecutor newExecutor =
                new MGPurchaseContentsManager$ListByCidExecutor(context, idList, listener, asyncMode,
                        merge, fromContentListAction);
        MGPurchaseContentsManager$ListByCidExecutor.setManagers(newExecutor, this, this.accountManager,
                this.fileManager2);
        // The executor is added to the list before it is posted, so hasPendingWork reports it as
        // soon as it is queued.
        this.listByCidExecutors.add(newExecutor);
        listByCidSubHandler.post(newExecutor);
    }

    static boolean postUpdateDb(MGPurchaseContentsManager manager, String contentsId,
                                MGPurchaseContentsManager$DbUpdatedListener listener, FutureTask task) {
        // A false result means the request was dropped because the handler is missing, either
        // before initialize or after shutdownHandlers.
        if (manager.updateDbSubHandler == null) {
            return false;
        }
        MGPurchaseContentsManager$UpdateDbSubHandler.requestUpdate(manager.updateDbSubHandler, contentsId,
                listener, task);
        return true;
    }

    static boolean postUpdateDbWithMode(MGPurchaseContentsManager manager, String contentsId,
                                        MGPurchaseContentsManager$DbUpdatedListener listener, boolean flag,
                                        FutureTask task, int mode) {
        // Same rule as postUpdateDb: false means nothing was posted. Otherwise the flag, task and
        // mode are forwarded as given.
        if (manager.updateDbSubHandler == null) {
            return false;
        }
        MGPurchaseContentsManager$UpdateDbSubHandler.requestUpdateWithMode(manager.updateDbSubHandler, contentsId,
                listener, flag, task, mode);
        return true;
    }

    /**
     * 指定日時を過ぎているか（null の場合も true）
     */
    static boolean isExpired(Date date) {
        boolean expired = true;
        if (date != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // compareTo of now against date that is ≤ 0 counts as not expired. A date one minute
            // ahead, or exactly now, is not expired; a date one second past is expired.
            if (new Date(currentTimeMillis).compareTo(date) <= 0) {
                expired = false;
            }
        }
        return expired;
    }

    static void renderPreviewAndWait(MGPurchaseContentsManager manager, MGOnlineContentsListItem item) {
        CountDownLatch latch = new CountDownLatch(1);
        PreviewRenderer renderer = new PreviewRenderer(manager.context, manager.fileManager2);
        MGPurchaseContentsManager$PreviewRenderListener renderListener =
                new MGPurchaseContentsManager$PreviewRenderListener(manager, latch);
        // The listener is installed under renderer.allLoadedLock before loadPreviews starts, so
        // the completion callback cannot fire before anything is listening.
        synchronized (renderer.allLoadedLock) {
            renderer.allLoadedListener = renderListener;
        }
        renderer.loadPreviews(item);
        try {
            // Blocks the calling thread for up to 300 seconds. A timeout or an interrupt simply
            // returns, with no sign of whether the previews finished.
            latch.await(300L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static void performRefund(MGPurchaseContentsManager manager, MGOnlineContentsListItem item,
                              MGTaskManager$ConnectionNotifyListener listener) {
        // Calls refundItem directly, without the cancel step that dispatchRefund goes through.
        manager.refundItem(item, listener);
    }

    static void deleteNonPurchasedContents(MGPurchaseContentsManager manager, MGOnlineContentsListItem item) {
        // Uses dispatchAction with a null context and listener and all flags false, so the item's
        // download is cancelled first.
        manager.dispatchAction(MGPurchaseContentsManager$ACTION_TYPE.DELETE_NON_PURCHASED_CONTENTS, null, item,
                false, null, false, false, false);
    }

    private boolean cancelDownloadItem(MGOnlineContentsListItem item) {
        boolean result = false;
        // The cancelling mark is set even when deleteContents fails. Only a successful delete
        // resets the counters, saves them and returns true.
        item.setCancelling(true);

        if (downloadManager.deleteContents(item.contentsId, true)) {
            item.setDownloadedCount(0);
            item.setPendingCount(0);
            item.setRetryCount(0);
            item.updateDatabase();
            result = true;
        }
        return result;
    }

    static void clearCoverRetrieveRegister(MGPurchaseContentsManager manager) {
        synchronized (manager.coverRegisterLock) {
            // Empties the register under coverRegisterLock; the register object itself is kept.
            manager.coverRetrieveRegister.clearItems();
        }
    }

    static MGPurchaseContentsManager$CoverRetreiveRegister resetCoverRetrieveRegister(
            MGPurchaseContentsManager manager) {
        // Drops the register reference and always returns null.
        manager.coverRetrieveRegister = null;
        return null;
    }

    private void finishUpdateWithCode(int code) {
        boolean requestQueued = false;
        // The sync task is scheduled before the executor is stopped, so cache changes are merged
        // whatever code ends the update.
        scheduleSyncTask();
        synchronized (this.updateLock) {
            if (this.updateContentsListExecutor != null) {
                // requestQueued becomes true only if the executor was still running. It is marked
                // not running and then cancelled either way.
                if (this.updateContentsListExecutor.isRunning()) {
                    requestQueued = true;
                    MGPurchaseContentsManager$UpdateContentsListExecutor.setRunning(
                            this.updateContentsListExecutor, false);
                }
                this.updateContentsListExecutor.cancel();
            }
        }

        // Observers are notified outside updateLock, so their callbacks never run while the lock
        // is held.
        notifyContentsListReceived(false, requestQueued, true, code);

        synchronized (this.updateLock) {
            // updateLock is taken again and the executor checked again, since another thread may
            // clear it between the two sections. The reply gets a response whose errorCode comes
            // from the same code.
            if (this.updateContentsListExecutor != null) {
                MGPurchaseContentsManager$GetConnectionReply reply = this.updateContentsListExecutor.reply;
                if (reply != null) {
                    MGConnectionManager$MGResponse resp =
                            new MGConnectionManager$MGResponse();
                    resp.errorCode = MGConnectionManager.toErrorCode(code);

                    reply.onReply(resp, true);
                }
            }
        }
    }

    static AsyncTask clearListRetrieveTask(MGPurchaseContentsManager manager) {
        // Always returns null after clearing the reference.
        manager.listRetrieveTask = null;
        return null;
    }

    static AsyncTask clearPendingLoadTask(MGPurchaseContentsManager manager) {
        // Always returns null after clearing the reference.
        manager.pendingLoadTask = null;
        return null;
    }

    static boolean readInfoJson(String path) {
        // Only checks that "tmp/<path>" exists, with File.separatorChar between the parts; no
        // content is read.
        return MGFileManager.fileExists("tmp" + File.separatorChar + path);
    }

    static void clearUpdateContentsListExecutor(MGPurchaseContentsManager manager) {
        synchronized (manager.updateLock) {
            manager.updateContentsListExecutor = null;
        }
    }

    public final void scheduleSyncTask() {
        // Hands the operator object to the online cache, which applies it.
        onlineContentsCache.applyOperator(new MGPurchaseContentsManager$10(this));
    }

    final void requestContentsListUpdate() {
        // A non-empty cache ends the request at once through finishUpdateWithCode(7). An empty
        // cache starts an AsyncTask instead.
        if (!isOnlineItemCacheEmpty()) {
            finishUpdateWithCode(7);
        } else {
            new MGPurchaseContentsManager$11(this).execute(new Void[0]);
        }
    }

    public final synchronized boolean shouldGiveUpRetry() {
        // Counts first, then compares. Calls one and two return false, the third returns true, and
        // later calls stay true until resetRetryCount.
        ++this.retryCount;
        return this.retryCount >= 3;
    }

    public final synchronized void resetRetryCount() {
        // Synchronized like shouldGiveUpRetry, so a reset never interleaves with an increment.
        this.retryCount = 0;
    }

    public final boolean resetContentsListDatabase() {
        boolean result = false;
        MGPurchaseContentsManager.globalWriteLock.lock();
        try {
            // Returns false when an update is busy, and nothing is cleared in that case.
            if (this.isContentsListUpdateBusy()) return result;
            this.clearOnlineCache();
            // clearDownloadList takes listWriteLock while the global write lock is already held,
            // so that is the order these two locks are taken in here.
            this.clearDownloadList();
            MGDatabaseManager manager = this.databaseManager2;
            manager.open();
            try {
                SQLiteDatabase db = manager.helper.getWritableDatabase();
                db.beginTransaction();
                try {
                    // Both contents tables are cleared in one transaction, so either both are
                    // emptied or neither is.
                    MGDatabaseManager.clearTable(manager.getContentsTable(), db);
                    MGDatabaseManager.clearTable(manager.getAlternateContentsTable(), db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                manager.close();
            }
            // Stored ETags are dropped together with the list data they belong to.
            MGConnectionManager.clearEtagStore();
            // The all-zero timestamp is the value hasValidListUpdateTime rejects, so the list
            // counts as never loaded.
            this.databaseManager2.setPreference("LIST_LASTUP", "00000000000000");
            onlineContentsCache.reset();
            scheduleSyncTask();
        } finally {
            MGPurchaseContentsManager.globalWriteLock.unlock();
        }
        // The notification runs after the global lock is released, so observers may take the lock
        // themselves. Auto update is switched off afterwards, and the method returns true.
        this.notifyContentsListReceived(false, false, true, 0);
        this.networkConnection.setAutoUpdate(false);
        return true;
    }

    public final boolean hasPendingWork() {
        // True if any of five sources is busy: a list update, pending list-by-cid executors, delay
        // evaluations, the two async tasks, or list-by-sequel-id executors.
        return isContentsListUpdateBusy()
                || !listByCidExecutors.isEmpty()
                || hasPendingDelayEvaluation()
                || this.hasRunningAsyncTask()
                || MGPurchaseContentsManager$ListBySequelIdSubHandlerController.hasExecutors(this.listBySequelIdController);
    }

    public final boolean hasRunningAsyncTask() {
        // True while either task reference is set. References are cleared through
        // clearListRetrieveTask and clearPendingLoadTask, not by cancelAllTasks.
        return listRetrieveTask != null || pendingLoadTask != null;
    }

    protected final boolean hasPendingDelayEvaluation() {
        synchronized (delayEvaluationIds) {
            // Locks delayEvaluationIds, the lock every access to the delay-evaluation maps uses.
            return !delayEvaluationIds.isEmpty();
        }
    }

    /**
     * 最後に読み込んだコンテンツリストの更新日時が有効な値かどうか
     */
    public final boolean hasValidListUpdateTime() {
        String lastLoad = getLastUpdate();
        // null, "" and the all-zero reset value count as invalid; any other value counts as valid.
        return lastLoad != null && !lastLoad.equals("")
                && !lastLoad.equals("00000000000000");
    }

    public final boolean canUpdateOnline() {
        // True only when the cache is empty and either a connection attempt or a list update is in
        // progress.
        return this.isOnlineItemCacheEmpty()
                && (this.networkConnection.connecting || this.isContentsListUpdateBusy());
    }

    public final ArrayList<MGOnlineContentsListItem> getItemsByIds(List<String> idList) {
        CountDownLatch latch = new CountDownLatch(1);
        // The runnable runs on the main handler and counts down the latch. This thread waits
        // without a timeout and then reads the cache.
        mainHandler.post(new MGPurchaseContentsManager$15(this, idList, latch));
        ArrayList<MGOnlineContentsListItem> result = new ArrayList<>();
        try {
            latch.await();
            // Results follow idList order. Ids not in the cache are skipped, and a duplicate id
            // adds its item twice. An interrupt while waiting returns an empty list.
            for (String cid : idList) {
                MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(cid);
                if (item != null) {
                    result.add(item);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }

    public final void addActivity(Activity activity) {
        // Inserts at the front, so the most recently added activity is checked first.
        activityStack.add(0, activity);
    }

    /**
     * コンテンツの購入・ダウンロードを要求する
     */
    public final void requestContentsDownload(
            Context context,
            MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener,
            boolean wantLicense,
            boolean wantLatest,
            boolean checkOrder,
            MGPurchaseContentsManager$OnCheckOrderNotifyListener undeterminedListener) {

        // Look-inside items that are still downloading are switched over with wantQueue true,
        // which queues a buy request with checkOrder true. In that path the caller's checkOrder
        // and undeterminedListener are not used.
        ContentsListStatus.ContentsStatus cs = item.getContentsStatus();
        switch (cs) {
            // 立ち読みダウンロード中
            case LOOKINSIDE_DOWNLOADING:
            case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
                dispatchAction(MGPurchaseContentsManager$ACTION_TYPE.SWITCH_ACTION_FROM_LOOKINSIDE_DOWNLOADING,
                        context, item, false,
                        listener, wantLicense, wantLatest, true);
                break;
            // 立ち読み完了後
            case LOOKINSIDE_DOWNLOADED:
                // There is no break here: after setting the status, this case continues into
                // default and queues the buy request.
                item.setContentsStatus(ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
            default:
                queueBuyRequest(item, listener, wantLicense, wantLatest, checkOrder, undeterminedListener);
                break;
        }
    }

    public final void initialize(MGDatabaseManager databaseManager2, MGFileManager fileManager2,
                                 MGDownloadManager downloadManager2, MGTaskManager taskManager2,
                                 MGAccountManager accountManager2, BillingManager billingManager2,
                                 SyncManager syncManager2, NetworkConnection connection) {
        // The base class gets its managers first, so base methods work before the fields of this
        // class are filled in.
        super.setManagers(databaseManager2, fileManager2, taskManager2);
        // Clearing the shutdown flag makes isCanceled false again for the new session.
        handlersShutDown = false;
        this.databaseManager2 = databaseManager2;
        this.fileManager2 = fileManager2;
        this.downloadManager = downloadManager2;
        this.taskManager2 = taskManager2;
        this.accountManager = accountManager2;
        this.billingManager = billingManager2;
        // From here on, billing state changes reach billingObserver.
        this.billingManager.addObserver(this.billingObserver);
        this.syncManager = syncManager2;
        this.networkConnection = connection;
        // The DB updates of the contents list and the list-by-id requests each run on their own
        // background looper; shutdownHandlers quits them.
        HandlerThread updateDbThread = new HandlerThread("UpdateDbSubHandlerThread", 10);
        updateDbThread.start();
        this.updateDbSubHandler = new MGPurchaseContentsManager$UpdateDbSubHandler(this, updateDbThread.getLooper());
        HandlerThread listByCidThread = new HandlerThread("ListByCidSubHandlerThread", 10);
        listByCidThread.start();
        this.listByCidSubHandler = new MGPurchaseContentsManager$ListByCidSubHandler(this, listByCidThread.getLooper());
    }

    public final void requestRestartBilling(MGOnlineContentsListItem item) {
        if (item == null) {
            Log.e("PUBLIS", "MGPurchaseContentsManager:requestRestartBilling " +
                    "item is null");
            return;
        }
        Activity activity = getTopActivity();
        if (activity == null) {
            Log.e("PUBLIS", "MGPurchaseContentsManager:requestRestartBilling " +
                    "top activity is null");
            return;
        }

        // While a restore is already in progress, only RETRY_RESTORE is recorded and no new
        // purchase activity is started. Otherwise the state becomes RESTORING and the purchase
        // activity is started from the top activity.
        if (billingManager.restoreState == BillingManager.RestoreRequestState.RESTORING ||
                billingManager.restoreState == BillingManager.RestoreRequestState.RETRY_RESTORE) {
            billingManager.restoreState = BillingManager.RestoreRequestState.RETRY_RESTORE;
        } else {
            billingManager.restoreState = BillingManager.RestoreRequestState.RESTORING;
            BillingManager.startPurchaseActivity(activity,
                    new BillingRequestId(item), true);
        }
    }

    public final void requestContentsListById(String contentsId,
                                              MGTaskManager$GetContentsListConnectionListener listener) {
        // A null id answers -2 with "400". Unlike requestListByCidExecutor, this path calls the
        // listener without a null check.
        if (contentsId == null) {
            Log.e("PUBLIS", "MGPurchaseContentsManager::requestContentsListByCid error end. "
                    + "contentsId is null!!");
            listener.onContentsResult(-2, "400");
            return;
        }
        List<String> list = new ArrayList<>();
        // Wraps the single id in a list so it follows the same path as the multi-id request.
        list.add(contentsId);
        requestContentsListByIds(list, listener);
    }

    public final void requestContentsListByIds(List<String> idList,
                                              MGTaskManager$GetContentsListConnectionListener listener) {
        // Always synchronous mode with merge and fromContentListAction set.
        requestListByCidExecutor(idList, listener, false, true, true);
    }

    public final boolean startContentCheckDelayEvaluation(
            Context context, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener,
            boolean wantLicense, boolean wantLatest, boolean checkOrder,
            boolean forceDownload,
            boolean versionCheckEnabled) {

        // Evaluation starts only for items that canStartBuy accepts. An id already under
        // evaluation returns false, and nothing is overwritten.
        if (this.canStartBuy(item)) {
            synchronized (delayEvaluationIds) {
                if (delayEvaluationIds.containsKey(item.contentsId)) return false;
                // The id and its flags are registered before the service starts, so a
                // DELAY_EVALUATION_PRE check made meanwhile already skips this id. The shown code
                // never removes the id from delayEvaluationIds.
                delayEvaluationIds.put(item.contentsId, item.contentsId);
                delayEvaluationData.put(item.contentsId, new MGPurchaseContentsManager$ContentCheckDelayEvaluationPreData(listener,
                        wantLicense, wantLatest, checkOrder,
                        forceDownload, versionCheckEnabled));
            }

            // 評価用のサービスを起動する
            Intent intent = new Intent();
            intent.setClass(context, MGContentsManagerDoCheckContentDelayEvaluationFullIntentService.class);
            intent.putExtra("CID", item.contentsId);
            // The service gets only the contents id under the extra "CID"; the request flags stay
            // in delayEvaluationData.
            context.startService(intent);
            return true;
        } else {
            return false;
        }
    }

    public final boolean checkAndDownloadContents(MGOnlineContentsListItem item,
                                                  MGTaskManager$ConnectionNotifyListener listener,
                                                  boolean wantLicense,
                                                  boolean wantLatest,
                                                  boolean checkOrder,
                                                  MGContentsManager$MGLicense defaultLicense,
                                                  boolean forceDownload,
                                                  boolean versionCheckEnabled) {
        boolean startBuy = canStartBuy(item);
        // Uses DELAY_EVALUATION_PRE when a buy could start and NONE otherwise, always with
        // makeThumbAsync false.
        return checkAndDownloadWithMode(item, false, listener, wantLicense, wantLatest, checkOrder, defaultLicense,
                forceDownload,
                startBuy ? MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE :
                MGPurchaseContentsManager$DelayEvaluationMode.NONE,
                versionCheckEnabled);
    }

    public final boolean canStartPurchaseDownload(
            MGOnlineContentsListItem item, boolean forceDownload) {
        // True only for a non-free item with no stored contents info, with forceDownload set,
        // whose contents are not loaded. For example, a loaded item with forceDownload true still
        // returns false.
        if (item.isFreeCode()) return false;
        ContentsInfo info = this.databaseManager2.loadContentsInfo(item.contentsId);
        if (info != null) return false;
        if (!forceDownload) {
            return false;
        } else if (downloadManager.isContentsLoaded(item.contentsId)) {
            return false;
        }
        return true;
    }

    final boolean checkAndDownloadWithMode(MGOnlineContentsListItem item,
            boolean makeThumbAsync,
            MGTaskManager$ConnectionNotifyListener listener,
            boolean wantLicense, boolean wantLatest, boolean checkOrder,
            MGContentsManager$MGLicense defaultLicense,
            boolean forceDownload,
            MGPurchaseContentsManager$DelayEvaluationMode mode,
            boolean versionCheckEnabled) {

        // 評価待機中のコンテンツは何もしない
        synchronized (this.delayEvaluationIds) {
            // In pre-evaluation mode, ids registered by startContentCheckDelayEvaluation are
            // skipped until they leave delayEvaluationIds.
            if (mode == MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE
                    && this.delayEvaluationIds.containsKey(item.contentsId)) {
                return false;
            }
        }

        // A look-inside item with checkOrder set is switched to the full download through
        // dispatchAction with wantQueue false. Its makeThumbAsync value goes into dispatchAction's
        // forceDownload parameter.
        if (checkOrder && item.isLookInsideMode()) {
            dispatchAction(MGPurchaseContentsManager$ACTION_TYPE.SWITCH_ACTION_FROM_LOOKINSIDE_DOWNLOADING, null,
                    item, makeThumbAsync, listener,
                    wantLicense, wantLatest, false);
            return false;
        }

        ContentsInfo info = this.databaseManager2.loadContentsInfo(item.contentsId);

        MGContentsManager$MGLicense license = null;
        if (defaultLicense != null) {
            license = defaultLicense;
        } else {
            // Loads the license with SORT_MINIMAL when the item does not match flag mask 280 and
            // with SORT_FULL when it does. A supplied defaultLicense skips loading.
            boolean fastMode = !item.matchesStatusFlags(280);
            license = loadLicense(item.contentsId,
                    fastMode
                            ? MGContentsManager$LoadLicenseSortMode.SORT_MINIMAL
                            : MGContentsManager$LoadLicenseSortMode.SORT_FULL);
        }

        // ライセンスがない場合
        if (license == null) {
            // Without a license, a request is queued only if none is already pending. The method
            // returns false either way.
            if (!this.downloadManager.isRequested(item.contentsId)) {
                if (item.isContentsItem()) {
                    item.setContentsStatus(ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
                }
                syncLicenseFiles(item, null);
                // versionCheck needs stored info that is either not look-inside or whose stored
                // version equals the list cver. For example, look-inside info with version "2"
                // against cver "3" gives false, and a null version is queued.
                boolean versionCheck = info != null
                        && (!info.isLookInside || info.contentVersion.equals(item.getCver()));
                downloadManager.enqueueRequest(item.contentsId, makeThumbAsync,
                        listener, wantLicense, wantLatest, false, forceDownload,
                        versionCheck, versionCheck ? info.contentVersion : null);
            }
            return false;
        } else if (this.downloadManager.isContentsLoaded(item.contentsId)
                && item.matchesStatusFlags(27)) {
            // Loaded contents that match flag mask 27 get their pending files cleared and a
            // license request of kind 2, with true as the last argument, in place of the caller's
            // forceDownload.
            license.pendingFiles.clear();
            downloadManager.addLicenseRequest(license, 2, false,
                    listener,
                    wantLicense, wantLatest,
                    true);
            return false;
        } else if (this.downloadManager.isRequested(item.contentsId)) {
            return false;
        }

        // Only the pre and full evaluation modes fall back to the first entry of
        // loadContentsInfoList when no single info is stored.
        if (info == null
                && (MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE == mode
                || MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_FULL == mode)) {
            ArrayList<ContentsInfo> infos = loadContentsInfoList(item.contentsId);
            if (infos != null && !infos.isEmpty()) {
                info = infos.get(0);
            }
        }

        // Three cases queue a new download and return false: no info at all, look-inside info
        // accepted by PermissionLimitedFilter, and an older license permission while version
        // checks are on.
        if (info == null) {
            syncLicenseFiles(item, null);
            downloadManager.addDownloadRequest(item.contentsId, makeThumbAsync,
                    listener,
                    wantLicense, wantLatest,
                    false, forceDownload);
            return false;
        } else if (info != null && info.isLookInside
                && item.checkStatus(new MGPurchaseContentsManager$PermissionLimitedFilter(this))) {
            syncLicenseFiles(item, null);
            downloadManager.addDownloadRequest(item.contentsId, makeThumbAsync,
                    listener,
                    wantLicense, wantLatest,
                    false, forceDownload);
            return false;
        } else if (versionCheckEnabled
                && isVersionOlder(license.getPermissionName(), item.getCver())) {
            syncLicenseFiles(item, null);
            downloadManager.addDownloadRequest(item.contentsId, makeThumbAsync,
                    listener,
                    wantLicense, wantLatest,
                    false, forceDownload);
            return false;
        }

        // ファイルの検証
        boolean verified;
        // A supplied license counts as verified only when it has no pending files. Otherwise the
        // check used depends on wantLicense and the mode; the last case checks against the base
        // class's fileManager field.
        if (defaultLicense != null) {
            verified = license.pendingFiles.size() == 0;
        } else if (wantLicense && MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE == mode) {
            verified = verifyLicenseContents(license, info, fileManager2);
        } else if (wantLicense) {
            verified = verifyLicenseAndContents(license, info, fileManager2);
        } else {
            verified = MGContentsManager.isLicenseValid(license, fileManager);
        }

        // An unverified license in pre-evaluation mode returns false without queuing anything, so
        // pre-evaluation never starts a download at this step.
        if (!verified && MGPurchaseContentsManager$DelayEvaluationMode.DELAY_EVALUATION_PRE == mode) {
            return false;
        } else if (!verified) {
            int downloadCount = getLicenseDownloadedCount(license);
            // A downloaded count of -1 is passed to isNewFormat as 0. The status then set depends
            // on that result and on the item's look-inside and contents flags, and some
            // combinations leave the status unchanged.
            if (isNewFormat(downloadCount == -1 ? 0 : downloadCount)) {
                if (item.isLookInsideMode()) {
                    item.setContentsStatus(ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING);
                } else if (!item.isContentsItem()) {
                    item.setContentsStatus(ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING);
                }
            } else if (item.isLookInsideMode()) {
                item.setContentsStatus(ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING);
            } else if (item.isContentsItem()) {
                item.setContentsStatus(ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
            }
            syncLicenseFiles(item, license);
            // Kind 2 with false and the caller's listener re-requests the missing files after
            // syncLicenseFiles has moved info files to the front of the pending list.
            downloadManager.addLicenseRequest(license, 2, false,
                    listener,
                    wantLicense, wantLatest,
                    forceDownload);
            return false;
        } else if (info != null && info.progressive) {
            syncLicenseFiles(item, license);
            downloadManager.addLicenseRequest(license, 4, true,
                    new MGPurchaseContentsManager$ProgressiveDownloadListener(this),
                    wantLicense, wantLatest,
                    forceDownload);
            return true;
        }

        boolean lookInside = false;
        // Four look-inside statuses count as look-inside; every other status does not.
        switch (item.getContentsStatus()) {
            case LOOKINSIDE_DOWNLOAD_QUEUING:
            case LOOKINSIDE_DOWNLOADED:
            case LOOKINSIDE_DOWNLOADING:
            case LOOKINSIDE_PROGRESSIVE_DOWNLOADING:
                lookInside = true;
                break;
            default:
                break;
        }
        // 立ち読み以外のコンテンツは権限制限をクリアする
        if (!lookInside) {
            // For contents that are not look-inside, the stored info loses its look-inside flag
            // and its page range is set to -1, then it is saved. The method then returns true as
            // ready.
            ContentsInfo currentInfo = this.databaseManager2.loadContentsInfo(item.contentsId);
            if (currentInfo != null) {
                currentInfo.isLookInside = false;
                currentInfo.lookInsideFirstPage = -1;
                currentInfo.lookInsideLastPage = -1;
                this.databaseManager2.saveContents(currentInfo);
            }
        }
        return true;
    }

    final boolean startUpdateContentsListBySplitOrder(MGPurchaseContentsManager$GetConnectionReply reply) {
        try {
            // Waits at most 800 ms for the global write lock. A timeout or an interrupt returns
            // false before anything is changed.
            if (!globalWriteLock.tryLock(800L, TimeUnit.MILLISECONDS)) {
                Log.w("PUBLIS",
                        "MGPurchaseContentsManager:startUpdateContentsListBySplitOrder() failed to get lock in time");
                return false;
            }
        } catch (InterruptedException e) {
            Log.w("PUBLIS", "MGPurchaseContentsManager:startUpdateContentsListBySplitOrder() is interruptted");
            e.printStackTrace();
            return false;
        }
        try {
            synchronized (updateLock) {
                // Any ongoing activity blocks the start and returns false. That includes an
                // enabled connection manager, a login, a busy update, a registered purchase, a
                // download, a user-dependent contents-list sync, or an existing executor.
                if (MGConnectionManager.isEnabled()
                        || networkConnection.connecting
                        || isContentsListUpdateBusy()
                        || hasBuyContentsInfo()
                        || downloadManager.isDownloading()
                        || syncManager.isRunning(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND)
                        || updateContentsListExecutor != null) {
                    Log.e("PUBLIS", "MGPurchaseContentsManager:startUpdateContentsListBySplitOrder() fail condition");
                    return false;
                }
                // The cache is cleared and the suppression flag reset before the new executor
                // exists, so it starts from an empty list.
                clearOnlineCache();
                listUpdateSuppressed = false;
                MGFileManager.deleteFileAndBackup(CONTENTS_LIST_JSON_DIR);
                updateContentsListExecutor = new MGPurchaseContentsManager$UpdateContentsListExecutor(reply, updateLock);
                MGPurchaseContentsManager$UpdateContentsListExecutor.setManagers(updateContentsListExecutor, this,
                        syncManager, databaseManager2, fileManager2, networkConnection);
                // run is called directly, so the executor's work starts on the calling thread
                // while both globalWriteLock and updateLock are held.
                updateContentsListExecutor.run();
            }
        } finally {
            globalWriteLock.unlock();
        }
        return true;
    }

    public final boolean deleteDownloadContents(String contentsId,
                                                MGPurchaseContentsManager$DeleteDownloadContentsListener listener) {
        // An id that is not in the cache counts as already deleted and returns true.
        MGOnlineContentsListItem item = getOnlineItem(contentsId);

        if (item == null) {
            return true;
        }

        // Items that do not match flag mask 31 are deleted at once. The new status is set under
        // the global write lock: PURCHASED_AND_NODOWNLOADED when purchased but not downloaded, and
        // NOPURCHASED_NODOWNLOADED otherwise.
        if (!(item.matchesStatusFlags(31))) {
            item.setDeleting(true);
            MGPurchaseContentsManager.globalWriteLock.lock();
            try {
                if (item.isPurchaseFlag() && !item.isPurchasedAndDownloaded()) {
                    item.setContentsStatus(ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED);
                } else {
                    item.setContentsStatus(ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED);
                }
            } finally {
                MGPurchaseContentsManager.globalWriteLock.unlock();
            }
            removeContents(contentsId);
            item.setDeleting(false);
            return true;
        }

        // ダウンロード停止を待ってから削除する
        addObserver(new MGPurchaseContentsManager$13(this, contentsId, item, listener));

        downloadManager.deleteContents(contentsId, true);

        return false;
    }

    public final boolean removeActivity(Activity activity) {
        // Returns false when the activity was not in the stack.
        return activityStack.remove(activity);
    }

    public final boolean canStartBuy(MGOnlineContentsListItem item) {
        // A buy can start only for a purchasable comic or magazine that has no pending download
        // request and no registered purchase.
        return item.isPurchasable() && isComicOrMagazine(item.contentsId)
                && !this.downloadManager.isRequested(item.contentsId)
                && !this.buyContentsInfoMap.containsKey(item.contentsId);
    }

    public final boolean setDownloadWaitingIfNeeded(MGOnlineContentsListItem item,
                                                       boolean blockLocalClick) {
        boolean result = false;
        // The status changes only when blockLocalClick is set and DownloadWaitingFilter accepts
        // the item; the return value tells whether it changed.
        if (blockLocalClick
                && item.checkStatus(new MGPurchaseContentsManager$DownloadWaitingFilter(this))) {
            item.setContentsStatus(ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
            result = true;
        }
        return result;
    }

    public final boolean verifyJarEntries(MGContentsManager$MGLicense license, MGFileManager fileManager) {
        boolean result = false;
        // A null license, or a license whose item is not in the cache, gives false. Otherwise
        // items that can still be bought are checked with verifyLicenseSync, and the rest are
        // checked with validateLicenseContents with no info.
        if (license == null) return result;
        MGOnlineContentsListItem item = getOnlineItem(license.contentId);
        if (item == null) return result;
        result = canStartBuy(item)
                ? verifyLicenseSync(license, fileManager)
                : validateLicenseContents(license, null, fileManager);
        return result;
    }

    protected final void getOnlineItemList() {
        // 一定期間後の評価用データの破棄
        synchronized (delayEvaluationIds) {
            // Only the saved flags are cleared. Ids in delayEvaluationIds stay, so
            // hasPendingDelayEvaluation may still report true.
            delayEvaluationData.clear();
        }
    }

    final void removeBuyContentsInfo(String contentsId) {
        // After removal, canStartBuy can accept the id again.
        this.buyContentsInfoMap.remove(contentsId);
    }

    public final boolean hasBuyContentsInfo() {
        // startUpdateContentsListBySplitOrder refuses to start while this returns true.
        return this.buyContentsInfoMap != null
                && !this.buyContentsInfoMap.isEmpty();
    }

    public final boolean isContentsListUpdateBusy() {
        globalReadLock.lock();
        try {
            synchronized (this.updateLock) {
                // Not busy only when the executor is missing, or unfinished with result code -2,
                // and the cache holds no saved items. A finished executor that is still set counts
                // as busy.
                if ((this.updateContentsListExecutor == null
                        || !this.updateContentsListExecutor.isDone()
                            && this.updateContentsListExecutor.getResultCode() == -2)
                        && !onlineContentsCache.hasSavedItems()) {
                    return false;
                }
            }
        } finally {
            globalReadLock.unlock();
        }
        return true;
    }

    /**
     * The store is hidden when the list holds contents and every one of them is hidden
     * (hidden_content). An empty list does not hide the store.
     */
    public static boolean isStoreHidden() {
        globalReadLock.lock();
        try {
            // The read lock is held through the whole scan, so the cache cannot change mid-check.
            if (onlineContentsCache.isEmpty()) {
                return false;
            }
            for (Object item : onlineContentsCache.values()) {
                // One visible item is enough to keep the store shown.
                if (!((MGOnlineContentsListItem) item).isHidden()) {
                    return false;
                }
            }
            return true;
        } finally {
            globalReadLock.unlock();
        }
    }

    /** 内部状態を初期化する: ダウンロード済みコンテンツの一覧をデータベースから読み直す. */
    public final void initializeState() {
        // Only the downloaded-contents reload is done here.
        reloadDownloadedContents();
    }

    /**
     * Starts a user-dependent contents sync: the online cache is snapshotted, so the sync works on
     * the snapshot until scheduleSyncTask merges the changes back or resetUserDependedSync drops
     * them.
     */
    static void beginUserDependedSync() {
        // No lock is taken here, unlike resetUserDependedSync, which takes the global write lock.
        onlineContentsCache.saveSnapshot();
    }

    /** A failed user-dependent sync drops the snapshot and the pending changes. */
    static void resetUserDependedSync() {
        globalWriteLock.lock();
        try {
            // reset is done under the write lock so readers never see the cache halfway through
            // the reset.
            onlineContentsCache.reset();
        } finally {
            globalWriteLock.unlock();
        }
    }

    /** A depended entry whose status is not 0 no longer grants its contents. */
    static boolean isDependedStatusInvalid(int status) {
        // For example, status 0 is valid and any other value, such as 1 or -1, is invalid.
        return status != 0;
    }

    /**
     * Reads the downloaded info_1_0_0.json of the contents into the database, then updates its
     * permission. Returns false when the file cannot be read or stored.
     */
    public final boolean updateContents(String contentsId) {
        byte[] infoJsonData;
        try {
            // The path is "<contentsId>/info_1_0_0.json". A read error is printed and returns
            // false.
            infoJsonData = MGFileManager.readFileBytes(contentsId + File.separatorChar + "info_1_0_0.json");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // A null result or a failed store returns false before updatePermission, so the permission
        // is only updated from stored info.
        if (infoJsonData == null || !addContentsInfos(infoJsonData, this.databaseManager2, this.userKey)) {
            return false;
        }
        updatePermission(contentsId);
        return true;
    }

    final boolean isBuyInProgress(String contentsId) {
        // True while a buy request for the id is registered.
        return getBuyContentsInfo(contentsId) != null;
    }

    public final MGOnlineContentsListItem getOrLoadContentsItem(String contentsId) {
        // A cache hit returns at once. A miss posts a loader to the main handler, waits without a
        // timeout, and reads the cache again; the result can still be null.
        MGOnlineContentsListItem result = getOnlineItem(contentsId);
        if (result == null) {
            CountDownLatch latch = new CountDownLatch(1);
            // メインスレッドで読み込ませて完了を待つ
            mainHandler.post(new MGPurchaseContentsManager$14(this, contentsId, latch));
            try {
                latch.await();
                result = getOnlineItem(contentsId);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final void cancelAllTasks() {
        // Clears saved delay-evaluation flags first. That call drops only the flags, not the ids.
        getOnlineItemList();
        // cancel(false) does not interrupt a running task. The references stay set until the tasks
        // clear them through the static helpers.
        if (this.pendingLoadTask != null)
            this.pendingLoadTask.cancel(false);
        if (listRetrieveTask != null) {
            listRetrieveTask.cancel(false);
        }
        synchronized (updateLock) {
            // The executor is aborted under updateLock, the lock that guards its reference.
            if (updateContentsListExecutor != null) {
                MGPurchaseContentsManager$UpdateContentsListExecutor.abort(updateContentsListExecutor);
            }
        }
        // The list-by-cid handler is null-checked because shutdownHandlers may already have
        // cleared it.
        if (listByCidSubHandler != null)
            listByCidSubHandler.cancelAll();
        MGPurchaseContentsManager$ListBySequelIdSubHandlerController.cancelAll(listBySequelIdController);
    }

    public final void shutdownHandlers() {
        // The flag is set before anything is cancelled, so isCanceled is already true while the
        // work winds down.
        handlersShutDown = true;
        cancelAllTasks();

        if (updateDbSubHandler != null) {
            MGPurchaseContentsManager$UpdateDbSubHandler.cancelProcess(updateDbSubHandler);
            // Looper.quit ends the thread's loop and discards queued messages. The handler is then
            // set to null, so later posts are refused instead of queued.
            updateDbSubHandler.getLooper().quit();
            updateDbSubHandler = null;
        }

        if (listByCidSubHandler != null) {
            listByCidSubHandler.cancelAll();
            // Same order for the list-by-cid looper: cancel, quit, clear. requestListByCidExecutor
            // then answers -7.
            listByCidSubHandler.getLooper().quit();
            listByCidSubHandler = null;
        }
        // The sequel-id controller is cancelled and then shut down, matching the two other
        // handlers.
        MGPurchaseContentsManager$ListBySequelIdSubHandlerController.cancelAll(listBySequelIdController);
        MGPurchaseContentsManager$ListBySequelIdSubHandlerController.shutdownHandlers(listBySequelIdController);
    }

    /** shutdownHandlers で処理を打ち切ってから、次に initialize するまで立つ */
    static volatile boolean handlersShutDown = false;

    /** 処理が打ち切られた (shutdownHandlers の後でまだ initialize されていない) か */
    public static boolean isCanceled() {
        // Reads the volatile flag that shutdownHandlers sets and initialize clears.
        return handlersShutDown;
    }

    /** 購入済みのコンテンツか (一覧に無ければ false) */
    public static boolean isPurchased(String contentsId) {
        MGOnlineContentsListItem item = getOnlineItem(contentsId);
        // Boolean.TRUE.equals treats a null purchase state as not purchased.
        return item != null && Boolean.TRUE.equals(item.isPurchased());
    }

    /** 立ち読みでしか手に入らないコンテンツか: 一覧で立ち読みモードにあり、購入済みでも無料でもない (一覧に無ければ false) */
    public static boolean isLookInsideOnly(String contentsId) {
        MGOnlineContentsListItem item = getOnlineItem(contentsId);
        // The same null rule applies to isPurchased here, so an unknown purchase state counts as
        // not purchased.
        return item != null && item.isLookInsideMode() && !Boolean.TRUE.equals(item.isPurchased()) && !item.isFreeCode();
    }

    /** サインイン (NetworkConnection.connect の認証) の途中か */
    public final boolean isLoggingIn() {
        // False before initialize, when networkConnection is still null.
        return this.networkConnection != null && this.networkConnection.connecting;
    }

    /**
     * ダウンロードの前準備: 処理中でない項目に残った中断の印 (更新中・削除中・取消中) を消す.
     * 立ち読みモードは一覧の look_inside のまま (見本の無い作品に試し読みを出さない).
     */
    public final void prepareDownload(MGOnlineContentsListItem item, boolean isLookInside) {
        // An item is reset only when it needs a reset and its status may be updated. isLookInside
        // does not change this step.
        if (item.needsReset() && item.isStatusUpdatable()) {
            item.reset();
        }
    }

    /** 配信中で、立ち読みなら立ち読みモードにあり、本体なら購入済みか無料の項目か */
    public final boolean isDownloadable(MGOnlineContentsListItem item, boolean isLookInside) {
        // An unavailable item is never downloadable. For example, an available, free item that is
        // not in look-inside mode passes for the full contents but not for look-inside.
        if (!item.isAvailable()) {
            return false;
        }
        return isLookInside ? item.isLookInsideMode() : (Boolean.TRUE.equals(item.isPurchased()) || item.isFreeCode());
    }

    /** ダウンロードを要求したことを、項目の今の状態とともにオブザーバーに知らせる (始まらなかったときは知らせない) */
    public final void notifyDownloadRequested(Context context, MGOnlineContentsListItem item,
            MGTaskManager$ConnectionNotifyListener listener, boolean isLookInside, boolean allowDownload,
            boolean delayCheck, boolean pending, boolean started) {
        // Only the started flag matters: observers get the item's current status, and the other
        // flags do not change the notification.
        if (started) {
            this.notifyStatusChanged(item.contentsId, item.getContentsStatus());
        }
    }

    /** 一覧の各項目の状態を保存内容から決め直し、ダウンロード済み一覧を読み直して、一覧の受信としてオブザーバーに知らせる */
    public final void updateStatus() {
        // Runs under the contents-list lock. Only items whose status may be updated are refreshed,
        // and the list size is returned.
        runOnContentsListLocked(new MGContentsManager$ContentsListOperationRunner() {
            @Override
            public int runOnList(List<MGOnlineContentsListItem> list) {
                for (MGOnlineContentsListItem item : list) {
                    if (item.isStatusUpdatable()) {
                        item.refreshStatus();
                    }
                }
                return list.size();
            }
        });
        // The downloaded-contents map is reloaded after the statuses are refreshed. Observers are
        // then told the list was received, with all flags false and code 0.
        this.initializeState();
        this.notifyContentsListReceived(false, false, false, 0);
    }
}
