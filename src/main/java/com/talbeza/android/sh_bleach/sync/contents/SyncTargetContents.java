/*
 * Runs the content sync as a SyncTargetBase. sync first checks preconditions and then runs the
 * bookshelf sync; on success, the $2 listener starts the contents-info sync, and $2$1 combines
 * both results into one SyncTargetBase result through notifyResult. The contents-info stage pushes
 * local shelf-content changes when there are any and otherwise fetches data. The child sync
 * objects are created lazily from the managers stored by initialize, so initialize must run before
 * sync, getRetryCount or isAlwaysRun. Stop requests from the request interface are checked before
 * each stage, and the same check reaches ContentsInfoSync through the shared cancellable.
 */
package com.talbeza.android.sh_bleach.sync.contents;

import android.util.Log;

import com.talbeza.android.sh_bleach.bookshelf.BookshelfDB;
import com.talbeza.android.sh_bleach.bookshelf.ShelfState;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$Cancellable;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncManager$SyncManagerRequestInterface;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$Result;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$SyncTargetListener;
import com.talbeza.android.sh_bleach.sync.contents.bookshelf.BookShelfSync;
import com.talbeza.android.sh_bleach.sync.contents.bookshelf.BookShelfSync$1;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoJsonTools;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoJsonTools$ContentsInfoJsonData;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoSync;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoSync$1;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoSync$2;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoSync$4;
import com.talbeza.android.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncTargetContents implements SyncTargetBase {
    private static final String TAG = "PUBLIS";

    /**
     * All of these are null until initialize runs; the lazily created child syncs and
     * checkConditionCanSync read them.
     */
    private volatile MGPurchaseContentsManager purchaseContentsManager;
    private volatile MGDatabaseManager databaseManager;
    private volatile MGAccountManager accountManager;
    private volatile MGDownloadManager downloadManager;
    private volatile MGDownloadServiceManager downloadServiceManager;
    private volatile MGFileManager fileManager;
    private volatile NetworkConnection networkConnection;
    private volatile SyncManager syncManager;
    private volatile SyncManager$SyncManagerRequestInterface syncRequestInterface;
    private volatile String userId;


    /** 同期を停止してよいタイミングか調べるためのチェッカー。 */
    private final MGTaskManager$Cancellable cancellable = new SyncTargetContents$1(this);


    // 子同期は必要になった時点でインスタンス化
    volatile ContentsInfoSync contentsInfoSync;

    /**
     * Only getBookShelfSync assigns this field; sync and isAlwaysRun call that method before
     * reading the field directly.
     */
    private volatile BookShelfSync bookShelfSync;

    /** 同期結果を SyncTargetBase の結果に変換してリスナーに通知する。 */
    static void notifyResult(SyncTargetContents$SyncListener$Result result, SyncTargetBase$SyncTargetListener listener,
            MGConnectionManager$MGResponse response) {
        // Both database failure kinds become RESULT_NG_WITH_DATABASE, and every other failure,
        // RESULT_NG included, is reported as RESULT_NG_WITH_NETWORK; for example,
        // RESULT_NG_WITH_READ_DATABASE reaches the listener as RESULT_NG_WITH_DATABASE.
        switch (result) {
            case RESULT_OK:
                listener.onSyncResult(SyncTargetBase$Result.RESULT_OK, response);
                break;
            case RESULT_OK_NOUPDATE:
                listener.onSyncResult(SyncTargetBase$Result.RESULT_OK_NOUPDATE, response);
                break;
            case RESULT_NG_WITH_READ_DATABASE:
            case RESULT_NG_WITH_APPLY_DATABASE:
                listener.onSyncResult(SyncTargetBase$Result.RESULT_NG_WITH_DATABASE, response);
                break;
            default:
                listener.onSyncResult(SyncTargetBase$Result.RESULT_NG_WITH_NETWORK, response);
                break;
        }
    }

    /** コンテンツ情報の同期。変更があれば送信、無ければ取得を行う。 */
    static void syncContentsInfo(SyncTargetContents contents, SyncTargetContents$SyncListener listener) {
        // A pending stop request ends this stage with RESULT_NG_WITH_APPLY_DATABASE before any
        // network call, so the caller ultimately sees the result that notifyResult derives.
        if (contents.isSyncRequested()) {
            listener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_APPLY_DATABASE, null);
        } else {
            // Called for its side effect: it makes contents.contentsInfoSync non-null before the
            // next line reads it, and on first creation it attaches the shared cancellable.
            contents.getContentsInfoSync();
            // Local shelf-content changes take the push path; otherwise data is fetched through
            // ContentsInfoSync.sync with a ContentsInfoSync$1 wrapper.
            if (contents.contentsInfoSync.databaseManager.hasChangedShelfContents()) {
                ContentsInfoSync contentsInfoSync = contents.contentsInfoSync;
                // Push results, including the null-data failure below, pass through the
                // ContentsInfoSync$2 wrapper before they reach the caller's listener.
                SyncTargetContents$SyncListener pushListener = new ContentsInfoSync$2(contentsInfoSync, listener);
                ContentsInfoJsonTools$ContentsInfoJsonData data = contentsInfoSync.generateJsonData();
                // A null payload means that the local data could not be built, so it is reported
                // as a read-database failure and the upload is skipped.
                if (data == null) {
                    Log.e(TAG, "ContentsInfoSync#doPushSync error data==null");
                    pushListener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_READ_DATABASE, null);
                } else {
                    String json = ContentsInfoJsonTools.toJsonString(data);
                    // isAll is true only when the generated data's type is TYPE_ALL, and it is
                    // passed to the upload along with the JSON string.
                    boolean isAll = data.type == ContentsInfoJsonTools$ContentsInfoJsonData.TYPE_ALL;
                    System.gc();
                    contentsInfoSync.connectPushContentsInfoData(json, isAll, new ContentsInfoSync$4(contentsInfoSync, pushListener));
                }
            } else {
                ContentsInfoSync contentsInfoSync = contents.contentsInfoSync;
                contentsInfoSync.sync(new ContentsInfoSync$1(contentsInfoSync, listener));
            }
        }
    }

    /** 本棚同期 */
    private BookShelfSync getBookShelfSync() {
        // The instance is built once from the stored managers and user ID, so initialize must run
        // first; a later call to initialize does not update an instance that already exists.
        if (bookShelfSync == null) {
            bookShelfSync = new BookShelfSync();
            bookShelfSync.initialize(
                    purchaseContentsManager, databaseManager, accountManager,
                    syncManager,
                    userId,
                    "SHXM03A",
                    "1.0.4");
        }
        return bookShelfSync;
    }

    /** コンテンツ情報同期 */
    final ContentsInfoSync getContentsInfoSync() {
        if (contentsInfoSync == null) {
            contentsInfoSync = new ContentsInfoSync();
            contentsInfoSync.initialize(
                    purchaseContentsManager, databaseManager, accountManager,
                    userId,
                    "SHXM03A",
                    "1.0.4");
            // The shared cancellable lets ContentsInfoSync stop once isSyncRequested reports a
            // stop request.
            contentsInfoSync.cancellable = cancellable;
        }
        return contentsInfoSync;
    }


    // コンテンツ同期の停止が要求されているか
    final boolean isSyncRequested() {
        // With no request interface set, a stop is never reported.
        return syncRequestInterface == null ? false : syncRequestInterface.isStopRequested(SyncConfig$SyncType.CONTENT);
    }



    @Override
    public final void initialize(MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, SyncManager syncManager, String userId) {
        this.purchaseContentsManager = purchaseContentsManager;
        this.databaseManager = databaseManager;
        this.accountManager = accountManager;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.fileManager = fileManager;
        this.networkConnection = networkConnection;
        this.syncManager = syncManager;
        this.userId = userId;
    }

    @Override
    public final void sync(SyncConfig$SyncType type, SyncTargetBase$SyncTargetListener listener) {
        // When a precondition fails, the sync ends before any work, with RESULT_NG_BAD_CONDITION
        // and a null response.
        if (!checkConditionCanSync()) {
            listener.onSyncResult(SyncTargetBase$Result.RESULT_NG_BAD_CONDITION, null);
            return;
        }

        // まず本棚コンテンツの同期を行う。
        // その後コンテンツ情報の同期を行う。
        SyncTargetContents$SyncListener syncListener = new SyncTargetContents$2(this, listener);

        // The stop check runs before the bookshelf stage; RESULT_NG_WITH_APPLY_DATABASE goes
        // through the default branch of $2 and reaches the caller as RESULT_NG_WITH_DATABASE.
        if (isSyncRequested()) {
            syncListener.onSyncResult(SyncTargetContents$SyncListener$Result.RESULT_NG_WITH_APPLY_DATABASE, null);
        } else {
            // Called only so that the bookShelfSync field is set before it is read directly below.
            getBookShelfSync();
            BookshelfDB.getInstance();
            // 本棚データがある、または一度も同期していない場合は doSync を行う
            if (BookshelfDB.getShelves().size() > 0
                    || bookShelfSync.databaseManager.getPreference("BOOK_SHELF_LAST_SYNC_DATE") == null) {
                bookShelfSync.doSync(syncListener);
            } else {
                // Reached only when there are no shelves and a last-sync date is stored; the
                // bookshelf data is then pulled, with BookShelfSync$1 wrapping the listener.
                bookShelfSync.pullBookshelfData(new BookShelfSync$1(bookShelfSync, syncListener));
            }
        }
    }

    @Override
    public final void setRequestInterface(final SyncManager$SyncManagerRequestInterface syncRequestInterface) {
        this.syncRequestInterface = syncRequestInterface;
    }

    private boolean checkConditionCanSync() {
        // 本棚編集中は同期しない
        if (ShelfState.isGenerating()) {
            Log.e(TAG, "SyncTargetContents#checkConditionCanSync() editing book shelf");
            return false;
        }
        // 本棚と全コンテンツの同期は排他的
        if (syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF) || syncManager.isRunning(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL)) {
            return false;
        }
        // ID が未設定なら同期しない
        if (accountManager.getStoredAccountName() == null) {
            Log.e(TAG, "SyncTargetContents#checkConditionCanSync() not set account");
            return false;
        }
        // 一度一覧取得が正常に完了していないなら同期しない
        if (purchaseContentsManager.hasValidListUpdateTime() == false) {
            return false;
        }
        // 一覧取得更新が busy なら同期しない
        if (purchaseContentsManager.isContentsListUpdateBusy()) {
            return false;
        }
        // ネットワーク接続中は同期しない
        if (networkConnection.connecting) {
            return false;
        }
        // This check reads syncRequestInterface without a null check, so setRequestInterface must
        // have supplied an interface before this point is reached.
        if (syncRequestInterface.isSuspended()) {
            return false;
        }
        return true;
    }

    /**
     * Uses exactly the same checks that sync runs before it starts.
     */
    @Override
    public final boolean isReady() { return checkConditionCanSync(); }

    @Override
    public final boolean isSupported(SyncConfig$SyncType type) {
        return type == SyncConfig$SyncType.CONTENT;
    }

    /**
     * Wi-Fi only, cancelable and exclusive each return true exactly when an account name is
     * stored.
     */
    @Override
    public final boolean isWifiOnly() {
        return !(accountManager.getStoredAccountName() == null);
    }

    @Override
    public final boolean isCancelable() {
        return !(accountManager.getStoredAccountName() == null);
    }

    @Override
    public final int getPriority() {
        return 8;
    }

    @Override
    public final boolean isExclusive() {
        return !(accountManager.getStoredAccountName() == null);
    }

    @Override
    public final int getRetryCount() {
        // Returns 10 when the debug flag is set and otherwise the bookshelf sync's interval,
        // creating the bookshelf sync on first use.
        return SyncManager.DEBUG_CONTENT_INTERVAL_IS_TEN_SECOND ? 10 : getBookShelfSync().getSyncInterval();
    }

    @Override
    public final int getMaxRetries() { return 60000; }

    @Override
    public final boolean isAlwaysRun() {
        // 本棚とコンテンツ情報の最終同期日時、本棚の同期間隔を初期値に戻す
        getBookShelfSync();
        getContentsInfoSync();
        // Date(0L) is the epoch, so both last-sync preferences are set to the epoch as formatted
        // by DateUtils, and the bookshelf interval is set to 600.
        SimpleDateFormat format = DateUtils.getDateFormat();
        bookShelfSync.databaseManager.setPreference("BOOK_SHELF_LAST_SYNC_DATE", format.format(new Date(0L)));
        bookShelfSync.databaseManager.setPreference("BOOK_SHELF_SYNC_INTERVAL", Integer.toString(600));
        contentsInfoSync.databaseManager.setPreference("CONTENTS_INFO_LAST_SYNC_DATE",
                DateUtils.getDateFormat().format(new Date(0L)));

        // Returns true in every case, after the resets above have been written.
        return true;
    }
}
