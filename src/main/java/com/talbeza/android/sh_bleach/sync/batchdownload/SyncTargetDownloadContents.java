/*
 * Runs the DOWNLOAD_CONTENT_ALL sync by walking the main bookshelf's books in sorted order and
 * starting a download for each book that has an online item and passes
 * BookshelfBatchDownload.isDownloadable. While the loop runs, an observer on the download service
 * manager watches for finished downloads and can cancel this sync type through the sync manager.
 * Before each book the loop checks the request interface's cancellation flag. initialize and
 * setRequestInterface must both have run first, since sync and isReady dereference the stored
 * managers and the request interface.
 */
package com.talbeza.android.sh_bleach.sync.batchdownload;

import com.talbeza.android.sh_bleach.bookshelf.Bookshelf;
import com.talbeza.android.sh_bleach.bookshelf.BookshelfBatchDownload;
import com.talbeza.android.sh_bleach.bookshelf.BookshelfDB;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$Cancellable;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.store.StoreUtils;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncManager$SyncManagerRequestInterface;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$Result;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$SyncTargetListener;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SyncTargetDownloadContents implements SyncTargetBase {

    SyncManager syncManager;
    /**
     * Set only through setRequestInterface; it supplies the context, the cancellation check and
     * the suspend flag, so it must be set before sync or isReady is called.
     */
    SyncManager$SyncManagerRequestInterface requestInterface;
    private MGDownloadServiceManager downloadServiceManager;
    private MGDatabaseManager databaseManager;
    private MGPurchaseContentsManager purchaseContentsManager;
    private MGFileManager fileManager;

    @Override
    public final void initialize(MGFileManager fileManager, MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager, MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, SyncManager syncManager, String contextUserId) {
        // Keeps the managers that sync later hands to the batch downloader and the observer; the
        // account manager, network connection, download manager and user id are not stored.
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.fileManager = fileManager;
        this.downloadServiceManager = downloadServiceManager;
        this.syncManager = syncManager;
    }

    @Override
    public final void sync(final SyncConfig$SyncType type, final SyncTargetBase$SyncTargetListener syncTargetListener) {
        //DLリスナーの登録
        final Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // Anything other than an ObserverNotificationInfo, null included, is ignored.
                if(o instanceof ObserverNotificationInfo) {
                    ObserverNotificationInfo info = (ObserverNotificationInfo)o;
                    if(info.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
                        if(info.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
                            // Only a completed-download or finished-file notice counts; progress
                            // and other notify types fall through.
                            if( info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED ||
                                    info.downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
                                // A non-null value from MGConnectionManager.loadEtag for the
                                // finished content cancels the whole DOWNLOAD_CONTENT_ALL sync
                                // through the sync manager.
                                if(MGConnectionManager.loadEtag(info.downloadingInfo.contentId) != null) {
                                    syncManager.cancelSync(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL);
                                }
                            }
                        }
                    }

                }
            }
        };
        // Registered before the id list is built and downloads start, so notices raised by
        // downloads started in the loop reach it.
        downloadServiceManager.addObserver(observer);

        //リストの取得
        Bookshelf shelf = BookshelfDB.getInstance().getMainShelf();
        // The shelf is reloaded and the database cache refreshed before sorting, so the ids are
        // taken from current data and in sorted order.
        shelf.reloadBooks(false);
        BookshelfDB.getInstance().reloadCache();
        shelf.sortBooks();
        List<String> contentsIdList = shelf.getBookIds();

        //一括ダウンロードクラスの生成
        BookshelfBatchDownload batchDownload = new BookshelfBatchDownload(purchaseContentsManager, databaseManager, fileManager, syncManager, requestInterface.getContext());

        //コンテンツのダウンロード
        int i = 0;
        // Reads requestInterface.isCancelled(type) on each call rather than caching it, so a
        // cancel raised mid-loop stops the walk before the next book.
        MGTaskManager$Cancellable cancellable = new MGTaskManager$Cancellable() {
            @Override
            public final boolean checkCancelled() {
                return requestInterface.isCancelled(type);
            }
        };
        for(String contentsId : contentsIdList) {
            // Checked before any work on a book; a cancel ends the loop, but sync still reports
            // RESULT_OK below.
            if( cancellable.checkCancelled() )
            {
                break;
            }

            // Counts every visited id, skipped ones included, so the garbage collection request
            // below runs on the 15th, 30th, 45th id and so on.
            ++i;

            //定期的にGCを呼び出す
            if( i % 15 == 0 )
            {
                System.gc();
            }

            //コンテンツアイテムの取得及びダウンロード可否の判定
            MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentsId);
            // Books with no online item, or that BookshelfBatchDownload.isDownloadable rejects,
            // are passed over without starting anything.
            if(item == null
                    || BookshelfBatchDownload.isDownloadable(item) == false
                    ) {
                continue;
            }

            //ダウンロード
            StoreUtils.startDownload(batchDownload.context, item, batchDownload.purchaseManager, batchDownload.databaseManager, batchDownload.syncManager,
                    null, MGPurchaseContentsManager.isLookInsideOnly(contentsId), true, false, false, batchDownload.fileManager, null, false, false, true, false);
        }

        //リスナーの登録解除
        downloadServiceManager.deleteObserver(observer);
        // Once the observer is removed, the result is always RESULT_OK with a null response,
        // whether the loop finished, was cancelled or skipped every book.
        syncTargetListener.onSyncResult(SyncTargetBase$Result.RESULT_OK, null);

    }

    @Override
    public final void setRequestInterface(SyncManager$SyncManagerRequestInterface syncManagerRequestInterface) {
        this.requestInterface = syncManagerRequestInterface;
    }

    @Override
    public final boolean isReady() {
        // Ready unless the request interface reports suspension; a NullPointerException follows if
        // setRequestInterface was never called.
        return !requestInterface.isSuspended();
    }

    @Override
    public final boolean isSupported(SyncConfig$SyncType type){
        return type == SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL;
    }

    @Override
    public final boolean isWifiOnly() {
        return false;
    }

    @Override
    public final boolean isCancelable() {
        // Returns false, yet sync still polls the request interface for cancellation before each
        // book.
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
        // Unlike the user-dependent contents-list target, this one reports that it should always
        // run.
        return true;
    }
}
