/*
 * Syncs the main bookshelf by asking the sync manager to run a user-dependent contents-list sync,
 * and then, once that sync finishes successfully, adding purchased items to the bookshelves in the
 * database. sync first checks isReady, then registers an observer that removes itself on SYNC_END
 * and hands the result to a low-priority thread, which either updates the shelves or forwards the
 * failure to the listener. The synced flag is set only after a successful shelf update and is
 * cleared by isAlwaysRun. While synced is set, or while an account name is stored, the target
 * reports itself neither Wi-Fi-only nor cancelable.
 */
package com.talbeza.android.sh_bleach.sync.main_shelf;

import android.util.Log;

import com.talbeza.android.sh_bleach.bookshelf.ShelfState;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$AddToBookshelvesResultListener;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$Result;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncManager$SyncManagerRequestInterface;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$State;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$Result;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$SyncTargetListener;

import java.util.Observable;

public class SyncTargetMainShelf implements SyncTargetBase {
    SyncManager syncManager;
    MGDatabaseManager databaseManager;
    private MGAccountManager accountManager;
    private MGPurchaseContentsManager purchaseContentsManager;
    private NetworkConnection networkConnection;
    /**
     * Written by setRequestInterface and read in isReady; being volatile, the latest assignment is
     * visible to whichever thread calls isReady.
     */
    private volatile SyncManager$SyncManagerRequestInterface requestInterface;
    // 本棚の同期が成功したら立てる
    volatile boolean synced = false;

    /**
     * Keeps only five of the supplied collaborators; fileManager, both download managers and
     * defaultUserId are ignored. It must run before sync, isReady, isWifiOnly or isCancelable,
     * because those dereference the stored fields.
     */
    @Override
    public final void initialize(final MGFileManager fileManager, final MGPurchaseContentsManager purchaseContentsManager,
                        final MGDatabaseManager databaseManager, final MGAccountManager accountManager,
                        final NetworkConnection networkConnection, final MGDownloadManager mgDownloadManager,
                        final MGDownloadServiceManager mgDownloadServiceManager, final SyncManager syncManager, final String defaultUserId) {
        this.accountManager = accountManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.networkConnection = networkConnection;
        this.syncManager = syncManager;
        this.databaseManager = databaseManager;
    }

    @Override
    public final void sync(final SyncConfig$SyncType type, final SyncTargetBase$SyncTargetListener listener) {
        // 構成的なチェック
        boolean canSync = isReady();
        // When not ready, the listener is told RESULT_NG_BAD_CONDITION at once with no response,
        // and no observer is registered.
        if (!canSync) {
            listener.onSyncResult(SyncTargetBase$Result.RESULT_NG_BAD_CONDITION, null);
            return;
        }

        // Ignores every notification except SYNC_END. On that one it unregisters itself first, so
        // later notifications cannot start a second shelf update or a second listener call.
        class Observer implements java.util.Observer {

            @Override
            public void update(final Observable observable, final Object data) {
                SyncNotifyData syncData = (SyncNotifyData) data;
                if (syncData.state == SyncNotifyData$State.SYNC_END) {
                    syncManager.removeObserver(this);
                    // Result handling runs on a new MIN_PRIORITY thread, so the database work in
                    // addPurchasedToBookshelves happens off the thread that delivered the
                    // notification.
                    Thread updateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both success results of the contents-list sync lead to a shelf
                            // update, and the listener's final result then comes from that update
                            // rather than from the sync.
                            switch (syncData.result) {
                                case RESULT_OK:
                                case RESULT_OK_NOUPDATE:
                                    // 購入情報更新時の処理
                                    // 本棚の更新
                                    ShelfUtils.addPurchasedToBookshelves(databaseManager, new ShelfUtils$AddToBookshelvesResultListener() {
                                        @Override
                                        public void onResult(final ShelfUtils$Result result) {
                                            switch (result) {
                                                case RESULT_OK:
                                                    // 本棚の同期OK
                                                    listener.onSyncResult(SyncTargetBase$Result.RESULT_OK, null);
                                                    // synced is set after the listener call and only in
                                                    // the two success cases, so a database failure
                                                    // leaves isWifiOnly and isCancelable as they were.
                                                    synced = true;
                                                    break;
                                                case RESULT_OK_NOUPDATE:
                                                    // 本棚の同期OK（本棚の変化なし）
                                                    listener.onSyncResult(SyncTargetBase$Result.RESULT_OK_NOUPDATE, null);
                                                    synced = true;
                                                    break;
                                                case RESULT_NG:
                                                default:
                                                    // A failed shelf update is reported as
                                                    // RESULT_NG_WITH_DATABASE with no response, even
                                                    // though the underlying sync succeeded.
                                                    listener.onSyncResult(SyncTargetBase$Result.RESULT_NG_WITH_DATABASE, null);
                                                    break;
                                            }
                                        }
                                    });
                                    break;
                                // Failures of the underlying sync map to the matching target
                                // result and pass the server response through; any other result
                                // becomes RESULT_NG.
                                case RESULT_NG_BADCONDITION:
                                    listener.onSyncResult(SyncTargetBase$Result.RESULT_NG_BAD_CONDITION, syncData.response);
                                    break;
                                case RESULT_NG_WITH_NETWORK:
                                    listener.onSyncResult(SyncTargetBase$Result.RESULT_NG_WITH_NETWORK, syncData.response);
                                    break;
                                default:
                                    listener.onSyncResult(SyncTargetBase$Result.RESULT_NG, syncData.response);
                                    break;
                            }
                        }
                    });
                    updateThread.setPriority(Thread.MIN_PRIORITY);
                    updateThread.start();
                }
            }
        }

        // 本棚同期開始
        if (!syncManager.requestStartSyncWithObserver(SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND, new Observer())) {
            // Whatever type was passed in, the request is always for CONTENTSLIST_USER_DEPEND. If
            // the manager refuses it, the method throws instead of notifying the listener.
            throw new IllegalStateException("SyncTargetMainShelf#doSync() SyncManager#requestStartSyncAndAddObserver() returned false");
        }
    }

    @Override
    public final void setRequestInterface(final SyncManager$SyncManagerRequestInterface requestInterface) {
        this.requestInterface = requestInterface;
    }

    @Override
    public final boolean isReady() {
        // An in-progress bookshelf generation blocks syncing before any other check is made, and
        // the reason is logged.
        if (ShelfState.isGenerating()) {
            Log.e("PUBLIS", "SyncTargetMainShelf#checkConditionCanSync() editing book shelf");
            return false;
        }
        // All five conditions must hold: no CONTENT sync running, no stored account name, no
        // content-list update busy, no connection in progress, and syncing not suspended.
        // requestInterface must be set before this is called.
        if (!syncManager.isRunning(SyncConfig$SyncType.CONTENT) &&
                accountManager.getStoredAccountName() == null &&
                !purchaseContentsManager.isContentsListUpdateBusy() &&
                !networkConnection.connecting &&
                !requestInterface.isSuspended()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isSupported(SyncConfig$SyncType type) {
        // Only MAIN_SHELF is reported as supported, although sync itself starts a
        // CONTENTSLIST_USER_DEPEND sync.
        return (type == SyncConfig$SyncType.MAIN_SHELF);
    }

    @Override
    public final boolean isWifiOnly() {
        // Returns true only when no account name is stored and no shelf sync has succeeded since
        // the last isAlwaysRun call; e.g. right after a successful sync, synced is true and this
        // returns false.
        if (accountManager.getStoredAccountName() != null) {
            return false;
        }
        if (synced) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isCancelable() {
        // Uses the same two conditions as isWifiOnly: the target is cancelable only while no
        // account name is stored and synced is false.
        if (accountManager.getStoredAccountName() != null) {
            return false;
        }
        if (synced) {
            return false;
        }
        return true;
    }

    @Override
    public final int getPriority() {
        // A fixed value of 8; how it ranks against other targets is decided by the sync manager.
        return 8;
    }

    @Override
    public final boolean isExclusive() {
        return false;
    }

    @Override
    public final int getMaxRetries() {
        // The retry limit is Integer.MAX_VALUE, while getRetryCount always reports 0.
        return Integer.MAX_VALUE;
    }

    @Override
    public final int getRetryCount() {
        return 0;
    }

    @Override
    public final boolean isAlwaysRun() {
        // Calling isAlwaysRun also clears synced, so the next isWifiOnly and isCancelable calls
        // return true again unless an account name is stored.
        synced = false;
        return true;
    }

}
