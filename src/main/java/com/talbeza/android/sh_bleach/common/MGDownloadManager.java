/*
 * Queues download and license requests per content and runs each through a server contract check.
 * It saves the returned license and hands successful items to a background download thread.
 * Requests live in reqInfoList, which reqInfoLock guards together with pendingContentIds, the IDs
 * whose deletion was asked for while a request was in flight. enqueueRequest and addLicenseRequest
 * add to the list and post to dlHandler. checkOrder posts a task-manager connection whose answer
 * comes back through onResult, which saves the license, retries, re-authenticates or posts a code
 * through postResult. handleOrderResult applies a final code to the queue, the listener and the
 * item's status.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;

import org.json.JSONArray;

public class MGDownloadManager implements MGTaskManager$CheckOrderConnectionListener {

    /**
     * None of these collaborators is set by the constructor, so they must all be assigned before
     * any request is handled. The paths below use them without null checks, except updateStatus
     * for downloadServiceManager.
     */
    public MGFileManager              fileManager;
    public MGDatabaseManager          databaseManager;
    public MGPurchaseContentsManager  purchaseContentsManager;
    public MGTaskManager              taskManager;
    public MGAccountManager           accountManager;
    public MGDownloadServiceManager   downloadServiceManager;

    /**
     * Set the first time handleOrderResult parks a request, so only one reconnect observer is
     * registered at a time. removeNetworkObserver detaches it and clears this field.
     */
    Observer              networkObserver          = null;
    final Context         context;

    final String          appKey;

    /** ネットワーク接続に関する情報を保持するクラス. */
    public NetworkConnection networkConnection     = null;

    /**
     * These three fields describe only the most recent checkOrder call. onResult reads them to
     * work out how much retry time is left, so overlapping checks share, and overwrite, one
     * budget.
     */
    private long                lastRequestTime;
    private long                timeoutMillis;
    boolean                     retryEnabled;

    /**
     * Only stores the context and the key; networkConnection and the collaborators are wired in
     * afterwards.
     */
    public MGDownloadManager(Context c, String aAppKey) {
        context          = c;
        appKey = aAppKey;
    }

    /** ダウンロードリクエストの配列. この中身に変更を加えるときはつねに reqInfoLock で保護されなければならない. */
    final ArrayList<MGDownloadManager$DlReqInfo> reqInfoList = new ArrayList<>();

    /** {@link #reqInfoList} と {@link #pendingContentIds} へのアクセスを排他制御するために使う. */
    final Object                reqInfoLock	= new Object();

    /** 通信中に削除要求されたコンテンツIDを保持するセット. この中身に変更を加えるときはつねにreqInfoLockで保護されなければならない. */
    final Set<String>           pendingContentIds = new HashSet<>();

    /**
     * On first use, creates one background-priority HandlerThread and a
     * MGDownloadManager$SubThreadHandler on its looper. Later calls return that same handler.
     * postDownloadTask calls this while already holding handlerLock, which works because Java
     * monitors are reentrant.
     */
    private Handler getSubThreadHandler() {
        synchronized (handlerLock) {
            if (subThreadHandler == null) {
                HandlerThread thread = new HandlerThread("MGDownloadManager$SubThreadHandler",
                                                         android.os.Process.THREAD_PRIORITY_BACKGROUND);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
                subThreadHandler = new MGDownloadManager$SubThreadHandler(this, thread.getLooper());
            }
            return subThreadHandler;
        }
    }

    /** サブスレッド用のハンドラ. handlerLockで保護すること. */
    Handler                     subThreadHandler = null;
    /** subThreadHandler を保護するためのロックオブジェクト. */
    final Object                handlerLock = new Object();
    /** 保留中のリクエストを再開処理しているときはtrue. */
    boolean                     resumingPending = false;
    /**
     * Receives message 1 from enqueueRequest, the caller's queueMsg from addLicenseRequest, 6 from
     * handleConnectionError and 7 from scheduleTimeout. It also receives the runnables posted by
     * onResult and postResult.
     */
    private final DLHandler dlHandler = new DLHandler(this);

    final int getRequestCount() {
        synchronized (reqInfoLock) { return reqInfoList.size(); }
    }

    /**
     * An ID missing from the online list counts as downloadable. Otherwise the item must match
     * mask 135 under matchesStatusFlags.
     */
    public static boolean canDownload(String contentsId) {
        MGOnlineContentsListItem content = MGContentsManager.getOnlineItem(contentsId);
        return content == null || content.matchesStatusFlags(135);
    }

    /**
     * Every queued request must carry either a contentsId or a license, because the key is taken
     * from one or the other. Only the first match is returned.
     */
    final MGDownloadManager$DlReqInfo findRequest(String contentsId) {
        synchronized (reqInfoLock) {
            for (MGDownloadManager$DlReqInfo request : reqInfoList) {
                if ((request.contentsId != null ? request.contentsId : request.license.contentId).equals(contentsId)) {
                    return request;
                }
            }
            return null;
        }
    }

    /** 保留中のリクエストを再処理する. */
    public final void retryPendingRequests() {
        // First pass: every queued content goes through deleteContents, which re-enters
        // reqInfoLock on the same thread. It either cancels a running download or marks the ID as
        // pending deletion.
        synchronized (reqInfoLock) {
            for (MGDownloadManager$DlReqInfo request : reqInfoList) {
                deleteContents(request.contentsId != null ? request.contentsId : request.license.contentId, true);
            }
        }
        synchronized (reqInfoLock) {
            for (MGDownloadManager$DlReqInfo request : reqInfoList) {
                // Second pass: each parked request loses its retry mark and gets code -7, the same
                // code onResult posts when no request remains. A request with neither an ID nor a
                // license is only unmarked.
                if (request.waitingForRetry) {
                    request.waitingForRetry = false;
                    String conId;
                    if (request.contentsId != null) {
                        conId = request.contentsId;
                    } else if (request.license != null) {
                        conId = request.license.contentId;
                    } else {
                        conId = null;
                    }
                    if (conId != null) {
                        postResult(conId, -7, request, null);
                    }
                }
            }
        }
    }

    /** checkOrder()完了時の処理.
     */
    @Override
    public final void onResult(int errorCode, byte[] info, Date orderDate, String aContentsId, MGDownloadManager$DlReqInfo data) {
        // Results for content no longer in the online list are dropped, and no listener is told.
        MGOnlineContentsListItem oliA = MGContentsManager.getOnlineItem(aContentsId);
        if (oliA == null) {
            return;
        }
        if (findRequest(aContentsId) == null) {
            // all requests are canceled
            postResult(aContentsId, -7, data, null);
            return;
        }
        long now = System.currentTimeMillis();
        // Remaining retry budget is the timeout given to checkOrder minus the time since that
        // call. Example: a 30000 ms budget answered after 12000 ms leaves 18000 ms; at 0 or below,
        // code 4 stops retrying.
        final long timeoutTime = timeoutMillis - (now - lastRequestTime);

        if (errorCode == 0) {
            // On success info holds the license bytes. Their length is checked against free space
            // before they are written to <contentsId>/license, and a failed space check gives -50.
            if (!MGFileManager.hasSpaceFor(aContentsId, info.length)) {
                errorCode = -50;
            } else {
                StringBuilder filePath = new StringBuilder(aContentsId);
                filePath.append(File.separatorChar);
                filePath.append("license");
                boolean    fileSaved = false;
                try {
                    // A write that throws is treated like one that returns false, and both give
                    // -51.
                    fileSaved = MGFileManager.writeBytesToFile(info, filePath.toString());
                } catch (IOException e) {
                }
                if (!fileSaved) {
                    errorCode = -51;
                } else {
                    // The saved license is read back. Unless the item is a bulk purchase or in
                    // look-inside mode, a missing license or one for another content ID ends the
                    // request with -14, which is posted directly.
                    MGContentsManager$MGLicense contentsInfo = purchaseContentsManager.loadLicense(oliA.contentsId, MGContentsManager$LoadLicenseSortMode.NONE);

                    if (oliA.getContentsType() != MGOnlineContentsListItem.ContentsType.bulk_buying
                            && !oliA.isLookInsideMode()
                            && (contentsInfo == null || !contentsInfo.contentId.equals(oliA.contentsId))) {
                        Log.e("PUBLIS", "OnCheckOrderConnection::error end. contents info is illegal!!");
                        errorCode = -14;
                        postResult(aContentsId, -14, data, null);
                        return;
                    }

                    // Whether or not the predicate holds, errorCode stays 0 and reaches postResult
                    // at the end.
                    boolean result = oliA.checkStatus(new MGDownloadManager$12(this, data));
                    if (result && orderDate != null) {
                        purchaseContentsManager.updateDate(aContentsId, orderDate);
                    }
                }
            }
        } else if (4 == errorCode) {
            // For code 4 with retry enabled and time left, the check is posted again through
            // MGDownloadManager$14 with the reduced budget and nothing is reported yet. Otherwise
            // the code becomes -3.
            if (retryEnabled && 0L < timeoutTime) {
                boolean	force = retryEnabled;
                dlHandler.post(new MGDownloadManager$14(this, aContentsId, force, timeoutTime, data));
                return;
            }
            errorCode = -3;
        } else if (-5 == errorCode) {
            // The answer for -5 comes later from MGDownloadManager$13 after re-authentication, so
            // nothing is posted here.
            accountManager.enqueueAuthRequest(null, null, new MGDownloadManager$13(this, aContentsId, timeoutTime, data));
            return;
        } else if (6 == errorCode) {
            new ArrayList<>();
            // For code 6, the payload is parsed as a sub-content list and attached to the result.
            postResult(aContentsId, errorCode, data, parseSubContents(info));
            return;
        }

        // リクエストのハンドリング
        postResult(aContentsId, errorCode, data, null);
    }

    /**
     * Expects a JSON array of two-element string arrays, decoded with the platform charset. Null
     * input, a parse error or a member that is not an array gives null. Example:
     * [["t1","f1"],["t2","f2"]] yields two SubContent entries.
     */
    private static List<MGTaskManager$ConnectionNotifyListener$SubContent> parseSubContents(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        List<MGTaskManager$ConnectionNotifyListener$SubContent>  result = new ArrayList<>();
        try{
            JSONArray array = new JSONArray(new String(bytes));
            int i;
             for (i = 0;i < array.length();i++) {
                 JSONArray member = (JSONArray)array.get(i);
                 String title = member.getString(0);
                 String format = member.getString(1);
                 result.add(new MGTaskManager$ConnectionNotifyListener$SubContent(title, format));
             }
         }catch(Exception e){
             e.printStackTrace();
             return null;
        }
        return result;
    }

    void handleOrderResult(final String aContentsId, int errorCode, MGDownloadManager$DlReqInfo data, List<MGTaskManager$ConnectionNotifyListener$SubContent> continueInfo) {
        MGOnlineContentsListItem oliA = MGContentsManager.getOnlineItem(aContentsId);
        // Every outcome first clears the item's updating mark; the update path below may set it
        // again.
        if (oliA != null && oliA.isUpdating()) {
            oliA.setUpdating(false);
        }

        // isRecoverableError decides whether a request is parked. It goes back into the queue
        // marked waitingForRetry, its listener gets -11, one reconnect observer is attached, and a
        // timeout check is scheduled 10 s out.
        if (data.autoRetry && MGConnectionManager.isRecoverableError(errorCode)) {
            // 回復可能エラーの場合、リクエストはいったんキューに登録し、ネットワークの再開を待つ。
            data.waitingForRetry = true;
            MGDownloadManager$DlReqInfo queued = addOrReplaceRequest(data);
            if (queued.listener != null) {
                queued.listener.onConnectionNotify(0, -11, queued.contentsId, continueInfo);
            }
            if (networkObserver == null) {
                networkConnection.addObserver(networkObserver = new MGDownloadManager$10(this));
            }
            scheduleTimeout(10000L);
        } else {

            if (data.showErrorDialog) {
                RetryRequestListener listener = new RetryRequestListener(this, data, aContentsId, errorCode);
                // When a dialog is shown, handling stops here and RetryRequestListener takes over.
                // A null return means no dialog, and processing goes on.
                if (MGDialogManager.showErrorCodeDialog(context, errorCode, listener) != null) {
                    return;
                }
            }

            MGDownloadManager$DlReqInfo	reqInfo = findRequest(aContentsId);
            // The request leaves the queue on any error, and also on success for bulk or
            // look-inside items, which need no file download. If it is already gone, any
            // pending-deletion mark for the ID is cleared instead.
            if (errorCode != 0 || (oliA != null && (oliA.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying || oliA.isLookInsideMode()))) {
                if (reqInfo != null) {
                    removeRequest(reqInfo);
                } else {
                    synchronized (reqInfoLock) {
                        pendingContentIds.remove(aContentsId);
                    }
                }
            }

            // A listener that returns true takes over the result. For errors, unless a purchase is
            // still running, the item is reset and the download service gets the final code.
            // Success with such a listener starts no download.
            if (data.listener != null && data.listener.onConnectionNotify(0, errorCode, aContentsId, continueInfo)) {
                if (errorCode != 0 && oliA != null && !purchaseContentsManager.isBuyInProgress(aContentsId)) {
                    if (data.isUpdate && oliA.isPurchasedAndDownloaded()) {
                        oliA.setUpdating(false);
                    } else {
                        oliA.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
                    }
                    downloadServiceManager.notifyDownloaded(aContentsId, errorCode);
                }
            } else if (errorCode == 0) {
                // Success with no listener taking over resets the retry count and drops the buy
                // info. It then either reports completion for bulk or look-inside items or starts
                // the file download.
                if (oliA != null) {
                    oliA.setRetryCount(0);
                }
                purchaseContentsManager.removeBuyContentsInfo(aContentsId);

                if (oliA != null && (oliA.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying || oliA.isLookInsideMode())) {
                    downloadServiceManager.notifyDownloaded( aContentsId, errorCode );

                } else {
                    // An update of already downloaded content removes the old files first. When
                    // deleteContents returns false, ContentsStatusObserver delays the download.
                    // Otherwise the status is reset and a high-priority download is posted at
                    // once.
                    if (data.isUpdate && oliA != null && oliA.isPurchasedAndDownloaded()) {
                        oliA.setUpdating(true);
                        if (!deleteContents(aContentsId, true)) {
                            // 削除が完了してからダウンロードを開始する
                            purchaseContentsManager.addObserver(new ContentsStatusObserver(this, oliA, aContentsId, data, errorCode));
							return;
                        }
                        resetContentsStatus(oliA);
                        postDownloadTask(aContentsId, data, errorCode, true);
                        return;
                    }
                    postDownloadTask(aContentsId, data, errorCode, data.highPriority);
                }
            } else {
                // Fatal codes run a timeout check at once through dlHandler.scheduleCheck(0).
                if (MGConnectionManager.isFatalErrorCode(errorCode)) {
                    runTimeoutNow();
                }

                // Code 5 clears the reservation, reports the error on the item and drops the buy
                // info, without telling the download service.
                if (errorCode == 5) {
                    if (oliA != null) {
                        oliA.setReserved(false);
                        oliA.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
                    }
                    purchaseContentsManager.removeBuyContentsInfo(aContentsId);
                } else {
                    if (errorCode == 6) {
                        // 規定回数までリクエストを再発行する
                        int i = (oliA != null) ? oliA.getRetryCount() : 3;
                        if (++i < 3) {
                            oliA.setRetryCount(i);
                            MGDownloadManager$DlReqInfo retryInfo = (reqInfo != null) ? reqInfo : data;
                            enqueueRequest(oliA.contentsId, retryInfo.showErrorDialog, retryInfo.listener,
                                           retryInfo.withProgress, retryInfo.autoRetry, retryInfo.isUpdate,
                                           retryInfo.highPriority, retryInfo.forceCheck, retryInfo.itemKey);
                            return;
                        }
                    }

                    // Final failure: drop the buy info and reset the retry count. Then either
                    // clear the updating mark for updates of downloaded content or report the
                    // error on the item, and finally tell the download service.
                    purchaseContentsManager.removeBuyContentsInfo(aContentsId);
                    if (oliA != null) {
                        oliA.setRetryCount(0);
                    }
                    if (data.isUpdate && oliA != null && oliA.isPurchasedAndDownloaded()) {
                        oliA.setUpdating(false);
                    } else if (oliA != null) {
                        oliA.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
                    }
                    this.downloadServiceManager.notifyDownloaded( aContentsId, errorCode );
                }

            }
        }
    }

    /**
     * Posts DownloadRunnable to the background thread and restarts that handler's message 1 to
     * fire 10 s later, so each new post pushes it back again.
     */
    void postDownloadTask(final String aContentsId, final MGDownloadManager$DlReqInfo data, final int errorCode, final boolean flag) {
        final DownloadRunnable removeAndPostResult = new DownloadRunnable(this, aContentsId, data, errorCode, flag);
        synchronized (handlerLock) {
            Handler    handler = getSubThreadHandler();
            handler.post (removeAndPostResult);
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, 10000L);
        }
    }

    /**
     * Removing first keeps at most one message 7 queued; a delay of 0 makes it fire on the next
     * loop pass.
     */
    void scheduleTimeout(long timeout) {
        dlHandler.removeMessages(7);
        dlHandler.sendEmptyMessageDelayed(7, timeout);
    }

    private void runTimeoutNow() {
        dlHandler.scheduleCheck(0L);
    }

    /**
     * Puts an item back to downloading with zeroed progress and sizes before an update is
     * downloaded again.
     */
    static void resetContentsStatus(MGOnlineContentsListItem oliA) {
        oliA.setUpdating(false);
        oliA.setContentsStatus(ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING);
        oliA.setDownloadProgress(0);
        oliA.setReceivedSize(0);
        oliA.setTotalSize(0);
    }

    /** aTargetCIDに対応するコンテンツの契約確認を行う.
   */
    boolean checkOrder(final String aTargetCID,
                       boolean aRetryFlag,
                       long aTimeOutRemainingTime,
                       boolean aForce,
                       MGDownloadManager$DlReqInfo data) {

        // Recorded before any early return, so even a failed call overwrites the budget and retry
        // flag that onResult will read.
        lastRequestTime = System.currentTimeMillis();
        timeoutMillis = aTimeOutRemainingTime;
        retryEnabled  = aRetryFlag;

        final MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(aTargetCID);

        // With no request, the only feedback is a -6 dialog. With a request but no online item,
        // FailIfNotResumingRunner handles the failure on the contents list. Both cases return
        // false.
        if (data == null || item == null) {
            if (data != null) {
                Log.e("PUBLIS", "checkOrder::request failed(contents list item can not be retrieved!!)");
                MGPurchaseContentsManager.runOnContentsList(new FailIfNotResumingRunner(this, aTargetCID, data));
            } else {
                Log.e("PUBLIS", "checkOrder::request failed(info==null!!). In this case, it is not possible to notify callback.");
                MGDialogManager.showErrorCodeDialog(context, -6, null);
            }
            return false;
        }

        // When isEnabled returns true the check is abandoned, FailIfNotResumingRunnerAlt handles
        // the request, and the result is false.
        if (MGConnectionManager.isEnabled()) {
            // オフラインモード時のcheckOrderは処理を抜ける。
            Log.e("PUBLIS", "checkOrder::error return by offline mode!! cid=" + aTargetCID);
            MGPurchaseContentsManager.runOnContentsList(new FailIfNotResumingRunnerAlt(this, aTargetCID, data));
            return false;
        }

        MGTaskManager taskManager = this.taskManager;

        // New requests whose item matches mask 24 use the look-inside order connection; updates
        // and all other requests use the normal check-order connection. Both send the item's
        // seriesNumber and the request's itemKey, or the item's cver when itemKey is null. The
        // answer arrives later, and the method returns true at once.
        if (!data.isUpdate && item.matchesStatusFlags(24)) {
            int itemType = item.seriesNumber;
            String itemKey = data.itemKey != null ? data.itemKey : item.getCver();
            MGTaskManager$2 listener = new MGTaskManager$2(taskManager, this);
            taskManager.getHandler(MGTaskManager$TaskType.LOOK_INSIDE_ORDER).post(new MGTaskManager$LookInsideOrderConnectionRunnable(taskManager.context,
                                                                                                                             aTargetCID,
                                                                                                                             aForce,
                                                                                                                             listener,
                                                                                                                             data,
                                                                                                                             "SHXM03A",
                                                                                                                             "1.0.4",
                                                                                                                             taskManager.appKey,
                                                                                                                             itemType,
                                                                                                                             itemKey));
        } else {
            int itemType = item.seriesNumber;
            String itemKey = data.itemKey != null ? data.itemKey : item.getCver();
            MGTaskManager$1 listener = new MGTaskManager$1(taskManager, this);
            taskManager.getHandler(MGTaskManager$TaskType.CHECK_ORDER).post(new MGTaskManager$CheckOrderConnectionRunnable(taskManager,
                                                                                                                taskManager.context,
                                                                                                                listener,
                                                                                                                aForce,
                                                                                                                aTargetCID,
                                                                                                                data,
                                                                                                                "SHXM03A", "1.0.4",
                                                                                                                taskManager.appKey,
                                                                                                                itemType,
                                                                                                                itemKey));
            // Only the normal path moves items matching mask 544 to DOWNLOAD_NOTIFY_WAITING.
            if (item.matchesStatusFlags(544)) {
                item.setContentsStatus(ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING);
            }
        }

        return true;
    }

    /**
       引数として与えられたリクエストと同じコンテンツのリクエストがすでに reqInfoList にあればそれを置き換え、そうでなければ末尾に追加する.
       @return reqInfoList に登録したリクエスト.
    */
    MGDownloadManager$DlReqInfo addOrReplaceRequest(MGDownloadManager$DlReqInfo key) {
        synchronized (reqInfoLock) {
            for (int i = 0; i < reqInfoList.size(); i++) {
                MGDownloadManager$DlReqInfo existing = reqInfoList.get(i);
                String existingId = existing.contentsId != null ? existing.contentsId : existing.license.contentId;
                String keyId = key.contentsId != null ? key.contentsId : key.license.contentId;
                if (!existingId.equals(keyId)) {
                    continue;
                }
                reqInfoList.remove(i);
                if (existing.autoRetry && !key.autoRetry) {	// 自動リトライが登録されていた場合は、それを引き継ぐ
                    // The rebuilt object, not the argument, is what gets stored and returned, so
                    // callers must go on with the return value.
                    key = new MGDownloadManager$DlReqInfo(keyId, key.license, key.showErrorDialog, key.listener, true, key.withProgress,
                                        key.isUpdate,
                                        key.highPriority, key.forceCheck, key.itemKey);
                }
                // Position is kept unless the new request is highPriority. Example: replacing B in
                // [A,B,C] with a high-priority B' gives [B',A,C], while a normal B' gives
                // [A,B',C]. With no match, the request is appended at the end.
                if (key.highPriority) {
                    reqInfoList.add(0, key);
                } else {
                    reqInfoList.add(i, key);
                }
                return key;
            }
            reqInfoList.add(key);
            return key;
        }
    }

    /** 購入リストから次に処理するリクエストを選び、ダウンロードを開始する. */
    public final void cancelOtherRequest(String cid) {
        // With one or no request queued there is nothing to switch to.
        if (getRequestCount() <= 1) {
            return;
        }

        // MaxRequestOrderRunner returns a selector from the contents list, where 0 means no
        // candidate. FindRequestRunner then fills di[0] with the request it picks.
        int isPlayable = MGPurchaseContentsManager.runOnContentsList(new MaxRequestOrderRunner(this));
        if (isPlayable == 0) {
            return;
        }

        MGDownloadManager$DlReqInfo[] di = new MGDownloadManager$DlReqInfo[1];
        MGPurchaseContentsManager.runOnContentsList(new FindRequestRunner(this, isPlayable, di));
        MGDownloadManager$DlReqInfo next = di[0];
        // The picked request starts only if it is not cid's own license request. Its withProgress
        // setting chooses between the progress and the notify start call.
        if (next != null && (cid == null || next.license == null || !cid.equals(next.license.contentId))) {
            if (next.withProgress) {
                this.downloadServiceManager.startDownloadWithProgress( next.license, next.autoRetry, true );
            } else {
                this.downloadServiceManager.startDownloadAndNotify( next.license, next.autoRetry, true );
            }
        }
    }

    /** 指定したコンテンツのダウンロードを開始する. */
    public final boolean resumeRequest(String cid) {
        // With one or no request queued it returns true and starts nothing. A missing request, or
        // one without a license, gives false.
        if (getRequestCount() <= 1) { return true; }

        MGDownloadManager$DlReqInfo target = findRequest(cid);
        if (target == null || target.license == null) { return false; }

        if (target.withProgress) {
            this.downloadServiceManager.startDownloadWithProgress( target.license, target.autoRetry, true );
        } else {
            this.downloadServiceManager.startDownloadAndNotify( target.license, target.autoRetry, true );
        }
        return true;
    }

    /** リクエストキューから削除する. */
    void removeRequest(MGDownloadManager$DlReqInfo key) {
        // Also clears any pending-deletion mark for the request's ID under the same lock.
        synchronized (reqInfoLock) {
            reqInfoList.remove(key);
            pendingContentIds.remove(key.contentsId == null ? key.license.contentId : key.contentsId);
        }
    }

    /** エラー発生イベント処理. */
    void handleConnectionError(int errorCode, boolean showDialog, boolean inform, final String contentsId) {
        MGOnlineContentsListItem	item = MGContentsManager.getOnlineItem(contentsId);
        // With showDialog set and a reportable code, handling is handed to dlHandler as message 6
        // and nothing else happens now.
        if (showDialog && MGDialogManager.isReportableErrorCode(errorCode)) {
            MGDownloadManager$DlNotifyItem    dlni = new MGDownloadManager$DlNotifyItem(contentsId, errorCode, showDialog, inform);
            dlHandler.postMessage(6, dlni);
            return;
        }
        MGDownloadManager$DlReqInfo reqInfo = findRequest(contentsId);

        // Codes -10 and -11 keep the request queued and the reservation intact. Any other code
        // removes the request, or its pending mark, and clears the reservation.
        if (-10 != errorCode && -11 != errorCode) {
            if (reqInfo != null) {
                removeRequest(reqInfo);
            } else {
                synchronized (reqInfoLock) {
                    this.pendingContentIds.remove( contentsId );
                }
            }
            if (item != null && item.isReserved()) {
                item.setReserved(false);
            }
        }

        if (errorCode == 0) {
            // Success notifies the listener only when inform is set; errors always notify it with
            // type 1.
            if (reqInfo != null && inform && reqInfo.listener != null) {
                reqInfo.listener.onConnectionNotify(1, errorCode, contentsId, null);
            }
        } else {
            // Item error events are skipped for -11, 5 and 6.
            if (-11 != errorCode && 5 != errorCode && 6 != errorCode && item != null) {
                item.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
            }
            if (MGConnectionManager.isFatalErrorCode(errorCode)) {
                runTimeoutNow();
            }
            if (reqInfo != null && reqInfo.listener != null) {
                reqInfo.listener.onConnectionNotify(1, errorCode, contentsId, null);
            }
        }
    }

    /** 通信エラーダイアログを表示し、閉じられたらエラー処理を行う. */
    void showConnectionErrorDialog(Context dialogContext, int errorCode, boolean inform, String contentsId) {
        MGDialogManager.showErrorCodeDialog(dialogContext, errorCode, new MGDownloadManager$1(this, errorCode, inform, contentsId));
    }

    void startNextDownload(MGOnlineContentsListItem item) {
        // A suspended item does not trigger a switch to another queued request.
        if (!item.isDownloadSuspended()) {
            cancelOtherRequest(item.contentsId);
        }
    }

    /**
     * Returns 0 for a null request, a request without a license, or content missing from the list.
     * Otherwise it returns the value from ContentsStatusCodeResolver.
     */
    int getLicenseItemStatus(MGDownloadManager$DlReqInfo info) {
        int status = 0;
        if (info != null && info.license != null) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(info.license.contentId);
            if (item != null) {
                status = item.evaluateInt(new ContentsStatusCodeResolver(this));
            }
        }
        return status;
    }

    boolean resumePendingCheckOrders() {
        // True only when no parked request was refused or dropped during the resume pass.
        return MGPurchaseContentsManager.runOnContentsListLocked(new MGDownloadManager$11(this)) == 0;
    }

    void removeNetworkObserver() {
        if (networkObserver != null) {
            networkConnection.deleteObserver(networkObserver);
            networkObserver = null;
        }
    }

    final void postResult(final String aContentsId, final int errorCode, final MGDownloadManager$DlReqInfo data, final List<MGTaskManager$ConnectionNotifyListener$SubContent> continueInfo) {
        // Delivery is always asynchronous on dlHandler, so callers that hold reqInfoLock, such as
        // retryPendingRequests, do not run result handling inline.
        dlHandler.post(new OrderResultRunnable(this, aContentsId, errorCode, data, continueInfo));
    }

    /** ライセンス指定のリクエストをキューに追加する. */
    public final void addLicenseRequest(MGContentsManager$MGLicense content, int queueMsg,
                                 boolean aNotifyEnable, MGTaskManager$ConnectionNotifyListener aListener, boolean aWithProgress,
                                 boolean aAutoRetry, boolean aHighPriority) {
        // License requests carry no content ID and never update or force-check. queueMsg picks
        // which dlHandler message carries the stored request.
        MGDownloadManager$DlReqInfo data = addOrReplaceRequest(new MGDownloadManager$DlReqInfo(null, content, aNotifyEnable, aListener,
                                           aAutoRetry, aWithProgress, false, aHighPriority,
                                           false, null));
        dlHandler.postMessage(queueMsg, data);
    }

    /** ダウンロード要求 */
    public final void addDownloadRequest(String contentsId,
                                         boolean aNotifyEnable,
                                         MGTaskManager$ConnectionNotifyListener aListener,
                                         boolean aWithProgress,
                                         boolean aAutoRetry,
                                         boolean aIsUpdate,
                                         boolean aHighPriority) {
        enqueueRequest(contentsId, aNotifyEnable, aListener, aWithProgress, aAutoRetry, aIsUpdate,
                       aHighPriority, false, null);
    }

    /** リクエストキューへの情報付加. */
    final void enqueueRequest(String contentsId,
                              boolean aNotifyEnable,
                              MGTaskManager$ConnectionNotifyListener aListener,
                              boolean aWithProgress,
                              boolean aAutoRetry,
                              boolean aIsUpdate,
                              boolean aHighPriority,
                              boolean aForceCheck,
                              String itemKey) {
        // The stored request may differ from the one built here (see addOrReplaceRequest), so the
        // returned one is what gets posted as message 1.
        MGDownloadManager$DlReqInfo data = addOrReplaceRequest(new MGDownloadManager$DlReqInfo(contentsId, null, aNotifyEnable, aListener,
                                           aAutoRetry, aWithProgress, aIsUpdate, aHighPriority,
                                           aForceCheck, itemKey));
        dlHandler.postMessage(1, data);
    }

    /** 書籍情報が保有されているか否かを取得する. */
    public final boolean hasContents(final MGOnlineContentsListItem item) {
        if (item == null) {
            return false;
        }
        return hasContentsFiles(item.contentsId);
    }

    /** 指定したContentIdの書籍のダウンロード/購入リクエストがリクエストキューにあるか. */
    public final boolean isRequested(String contentsId) {
        synchronized (reqInfoLock) {
            for (MGDownloadManager$DlReqInfo request : reqInfoList) {
                String requestId = request.contentsId != null ? request.contentsId : request.license.contentId;
                if (requestId.equals(contentsId)) {
                    return true;
                }
            }
            return false;
        }
    }

    public final boolean hasLicenseFile(String contentsId, String aLicense) {
        // Returns the download service's answer for a file download of this content with the given
        // license and false.
        return this.downloadServiceManager.startFileDownload(contentsId, aLicense, false);
    }

    /** 保有している情報を削除する. */
    public final boolean deleteContents(String aContentId, boolean antiFlag) {
        // True only when cancelDownload reports at least one cancelled download. A deferred
        // deletion returns false.
        boolean bFound = downloadServiceManager.cancelDownload(aContentId, antiFlag) > 0;
        if (!bFound) {
            synchronized (reqInfoLock) {
                // 通信中
                if (findRequest(aContentId) != null) {
                    // 通信中の情報を削除しようとした: ダウンロード完了時に削除
                    MGConnectionManager.noOp();
                    MGConnectionManager.noOpSecond();
                    // findRequest takes reqInfoLock again on the same thread, which is allowed.
                    // The set ignores repeated IDs.
                    pendingContentIds.add(aContentId);
                }
            }
        }
        return bFound;
    }

    /** ダウンロード (購入・ライセンス取得を含む) の要求を処理中か. 再接続待ちの要求は処理中とみなさない. */
    public final boolean isDownloading() {
        synchronized (reqInfoLock) {
            for (MGDownloadManager$DlReqInfo request : reqInfoList) {
                if (!request.waitingForRetry) {
                    return true;
                }
            }
            return false;
        }
    }

    /** 要求の写しを作る. 再接続待ちの印も写す. */
    static MGDownloadManager$DlReqInfo copyRequestInfo(MGDownloadManager manager, MGDownloadManager$DlReqInfo src) {
        MGDownloadManager$DlReqInfo copy = new MGDownloadManager$DlReqInfo(src.contentsId, src.license,
                src.showErrorDialog, src.listener, src.autoRetry, src.withProgress, src.isUpdate,
                src.highPriority, src.forceCheck, src.itemKey);
        copy.waitingForRetry = src.waitingForRetry;
        return copy;
    }

    /** リクエストキューにリクエストがあるか否かを取得する. */
    public final boolean hasRequests(){
        synchronized (reqInfoLock) {
            return reqInfoList != null && !reqInfoList.isEmpty();
        }
    }

    /** pendingContentIds に aContentsId が保持されているか. */
    final boolean isPendingContents(String aContentsId) {
        synchronized (reqInfoLock) {
            return pendingContentIds.contains(aContentsId);
        }
    }

    /** コンテンツ情報ファイルまたはデータベース上のコンテンツ情報が存在するか. */
    public final boolean hasContentsFiles(String cid) {
        // A null ID never has contents.
        if( null == cid )
        {
            return( false );
        }

        String    contentsInfoFilePath1  = new String(cid + File.separatorChar + "info_1_0_0.json");
        String    contentsInfoFilePath2  = new String(cid + File.separatorChar + "aozora_info_1_0_0.json");
        // Either info file with a valid signature is enough, and the database is consulted only
        // when neither is.
        if ( fileManager.isSignatureValid(contentsInfoFilePath1) || fileManager.isSignatureValid(contentsInfoFilePath2) ) {
            return true;
        }

        return databaseManager.loadContentsInfo(cid) != null;
    }

    /** 指定したContent IDに対応するコンテンツのダウンロードが完了しているかどうか. */
    public final boolean isContentsLoaded(String contentsId) {
        return downloadServiceManager.isDownloadComplete( contentsId );
    }


    /** コンテンツのダウンロードを要求する: 通知あり、進捗あり、自動リトライあり、リスナーなし. highPriority なら優先して処理する */
    public final void requestDownload(String contentsId, boolean highPriority) {
        addDownloadRequest(contentsId, true, null, true, true, false, highPriority);
    }

    /**
     * 一覧でダウンロード中 (本体 0x1 ・立ち読み 0x8) と出ていても、要求キューにもダウンロードサービスにも
     * 無い項目を、ダウンロード前の状態に戻す.
     */
    public final void updateStatus() {
        MGContentsManager.runOnContentsList(new MGContentsManager$ContentsListOperationRunner() {
            @Override
            public int runOnList(List<MGOnlineContentsListItem> list) {
                int count = 0;
                for (MGOnlineContentsListItem item : list) {
                    // When downloadServiceManager is null only the queue is checked. The count of
                    // reset items is what runOnContentsList receives.
                    if (item.matchesStatusFlags(0x9) && !isRequested(item.contentsId)
                            && (downloadServiceManager == null || !downloadServiceManager.isDownloadRunning(item.contentsId))) {
                        item.resetDownloadError();
                        count++;
                    }
                }
                return count;
            }
        });
    }

    /** 削除できる (本体 0x80 か立ち読み 0x100 がダウンロード済みで、ダウンロード中でない) コンテンツか */
    public static boolean isDeletable(String contentsId) {
        MGOnlineContentsListItem content = MGContentsManager.getOnlineItem(contentsId);
        return content != null && content.matchesStatusFlags(0x180) && !content.matchesStatusFlags(0x49);
    }
}
