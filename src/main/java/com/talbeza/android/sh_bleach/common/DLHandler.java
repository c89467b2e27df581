/*
 * Android Handler that runs download steps for MGDownloadManager on its looper, with the message's
 * what selecting the step: 1 license order, 2 and 3 download start, 4 daily file, 5 and 6 error
 * reporting, 7 network check, 8 periodic list refresh. Messages carrying a DlReqInfo are first
 * checked against the pending content IDs through ContentsListPendingRunner and are dropped if the
 * content is pending. After each download start, one shared DownloadProgressObserver is attached
 * to the download service. After every step except 8, a 10-second timeout is scheduled when
 * MGConnectionManager.isEnabled() is false.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.Message;

import java.util.Observer;

/*package*/ class DLHandler extends Handler
{
    DLHandler(MGDownloadManager downloadManager)
    {
        super();

        this.downloadManager = downloadManager;
    }

    public final void postMessage(int what, Object obj)
    {
        // obj must be a DlReqInfo or a DlNotifyItem; handleMessage tells them apart by type.
        sendMessageDelayed(Message.obtain(this, what, obj), 0L);
    }

    public final void scheduleCheck(long delayMillis)
    {
        // Message 8 re-arms itself every 500 ms while work remains, so one call starts a polling
        // loop.
        sendMessageDelayed(obtainMessage(8), delayMillis);
    }

    @Override
    public void handleMessage(Message msg)
    {
        boolean resumed = false;
        MGDownloadManager$DlReqInfo dlReqInfo = null;
        MGDownloadManager$DlNotifyItem notifyItem = null;
        // Only one of the two locals gets set: cases 1 to 4 dereference dlReqInfo and cases 5 and
        // 6 dereference notifyItem, so the obj type has to match the what.
        if (msg.obj instanceof MGDownloadManager$DlReqInfo) {
            dlReqInfo = (MGDownloadManager$DlReqInfo) msg.obj;
        } else if (msg.obj instanceof MGDownloadManager$DlNotifyItem) {
            notifyItem = (MGDownloadManager$DlNotifyItem) msg.obj;
        }

        if (dlReqInfo != null) {
            int msgWhat = msg.what;
            String checkedContentId = null;
            // contentsId takes precedence, then the license's content ID; if both are null the
            // pending check is skipped.
            if (dlReqInfo.contentsId != null) {
                checkedContentId = dlReqInfo.contentsId;
            } else if (dlReqInfo.license != null) {
                checkedContentId = dlReqInfo.license.contentId;
            }
            boolean stopExecute = false;
            if (checkedContentId != null) {
                stopExecute = MGPurchaseContentsManager
                        .runOnContentsList(new ContentsListPendingRunner(this, checkedContentId, msgWhat, dlReqInfo)) == 1;
            }
            // For a pending content the runner has already reported the failure, so nothing more
            // happens here.
            if (stopExecute) {
                return;
            }
        }

        switch (msg.what) {
            case 1:
                // ライセンス取得リクエスト発行
                downloadManager.checkOrder(dlReqInfo.contentsId, true, 30000L, false, dlReqInfo);
                break;

            case 2:
                // ダウンロード開始
                if (dlReqInfo.withProgress) {
                    // プログレッシブリクエスト発行
                    downloadManager.downloadServiceManager.startDownloadWithProgress(dlReqInfo.license, dlReqInfo.autoRetry, dlReqInfo.highPriority);
                } else {
                    // コンテンツリクエスト発行
                    downloadManager.downloadServiceManager.startDownloadAndNotify(dlReqInfo.license, dlReqInfo.autoRetry, dlReqInfo.highPriority);
                }

                // The same observer instance is added each time; java.util.Observable does not add
                // an observer that is already registered.
                downloadManager.downloadServiceManager.addObserver(observer);

                // 再開以外の場合は他のダウンロードをキャンセルする
                if (!dlReqInfo.highPriority && downloadManager.getRequestCount() > 1) {
                    downloadManager.cancelOtherRequest(null);
                }
                break;

            // Unlike case 2, this always passes false for highPriority and never cancels other
            // requests.
            case 3:
                // 再開なしでダウンロード開始
                downloadManager.downloadServiceManager.startDownloadAndNotify(dlReqInfo.license, dlReqInfo.autoRetry, false);

                downloadManager.downloadServiceManager.addObserver(observer);
                break;

            case 4:
                {
                    // デイリーファイルのダウンロード
                    MGDownloadManager manager = downloadManager;
                    MGContentsManager$MGLicense license = dlReqInfo.license;
                    // A hash such as abc.jar becomes abc_daily.jar; a hash without a jar-like
                    // ending is left unchanged by replaceFirst.
                    String dailyFile = license.hash.replaceFirst(".jar$", "_daily.jar");
                    MGTaskManager taskManager = manager.taskManager;
                    String url = license.url;
                    String contentId = license.contentId;
                    String lastModified = manager.databaseManager.loadLastModified(license.contentId, "DAILYLMD");
                    DailyDownloadListener connectionListener = new DailyDownloadListener(manager, license, dailyFile);
                    NoOpProgressListener progressListener = new NoOpProgressListener(manager);
                    // The new task replaces the reference held in
                    // taskManager.downloadConnectionTask, and its result comes back through
                    // DailyDownloadListener.onDownloadResult.
                    taskManager.downloadConnectionTask = new MGTaskManager$DownloadConnectionTask(taskManager, connectionListener, progressListener);
                    taskManager.downloadConnectionTask.execute(new String[]{url, dailyFile, contentId, lastModified});
                    break;
                }

            case 5:
                downloadManager.handleConnectionError(notifyItem.result, notifyItem.notifyError, notifyItem.finished, notifyItem.contentId);
                break;

            case 6:
                downloadManager.showConnectionErrorDialog(downloadManager.context, notifyItem.result, notifyItem.finished, notifyItem.contentId);
                break;

            case 7:
                // ネットワーク復旧を確認
                if (!MGConnectionManager.isEnabled()) {
                    // Only when something was resumed is the network observer removed and the
                    // timeout at the end skipped.
                    resumed = downloadManager.resumePendingCheckOrders();
                    if (resumed) {
                        downloadManager.removeNetworkObserver();
                    }
                }
                break;

            case 8:
                // コンテンツ一覧を更新する
                downloadManager.purchaseContentsManager.getOnlineItemList();

                downloadManager.retryPendingRequests();
                if (downloadManager.purchaseContentsManager.hasPendingDelayEvaluation()
                        || downloadManager.hasRequests()) {
                    scheduleCheck(500L);
                }
                // Returning instead of breaking means the network timeout below never applies to
                // the polling message.
                return;

            default:
                break;
        }

        // ネットワーク未接続時はタイムアウトを仕込む
        if (!resumed && !MGConnectionManager.isEnabled()) {
            downloadManager.scheduleTimeout(10000L);
        }
    }

    final MGDownloadManager downloadManager;
    /**
     * One observer per handler, shared by cases 2 and 3; it detaches itself from the download
     * service once reqInfoList is empty.
     */
    private final Observer observer = new DownloadProgressObserver(this);
}
