/*
 * Prepares a content item and opens it in the full viewer. onPreExecute shows a cancellable
 * spinner, doInBackground looks up the item and classifies it, and onPostExecute turns the result
 * into a startViewer call or an error toast. When startViewer starts a download, the task stores
 * the item in contentsItem, sets awaitingDownload and subscribes observers. The observers and
 * connectionListener then either hand the item to the owner's ExtHandler as a code 1 or code 7
 * message, or report a failure by toast. resetState is the shared exit: it clears the pending
 * item, unsubscribes downloadServiceObserver, dismisses the dialog and clears owner.viewerTask,
 * which lets ExtendUriAction accept another request.
 */
package com.talbeza.android.sh_bleach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.util.SparseArray;

import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.ContentsListStatus;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener;
import com.talbeza.android.sh_bleach.common.MGTaskManager$ConnectionNotifyListener$SubContent;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.store.StoreConfig;
import com.talbeza.android.sh_bleach.store.StoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

/**
 * フルRV起動時の準備を進めるタスク
 */
final class ExtendUriAction$OpenViewerTask extends AsyncTask<Void, Long, Long> {
    /**
     * OpenViewerTaskのコンストラクタ
     * 
     * @param owner ExtendUriActionのインスタンス
     * @param context 使用するcontext
     * @param contentsId 対象コンテンツのID
     * @param startPos コンテンツの開始位置
     * @param startIndex コンテンツの開始インデックス
     * @param requestType ダウンロード・閲覧用オプション設定
     */
    public ExtendUriAction$OpenViewerTask(final ExtendUriAction owner,
            final Context context, final String contentsId, final int startPos,
            final String startIndex, final int requestType) {
        // Only stores the arguments; nothing runs until execute, and progressHandler, set by a
        // field initializer, binds to the thread that constructs the task.
        super();
        
        this.owner = owner;
        this.context = context;
        this.contentsId = contentsId;
        this.startPos = startPos;
        this.requestType = requestType;
        this.startIndex = startIndex;
    }
    
    /** ExtendUriActionのインスタンス */
    final ExtendUriAction owner;
    
    /** タスク実行時のアプリコンテキスト */
    final Context context;
    
    /** コンテンツID */
    final String contentsId;
    
    /** 開始コンテンツ位置 */
    private final int startPos;
        
    /** コンテンツの開始Index or Anchor */
    private final String startIndex;
        
    /** 処理種(URLスキーム等) */
    private final int requestType;
    
    //--------------------------------------------------------
    // 処理の完了・失敗状態時のLong値定義 -1: エラー
    //--------------------------------------------------------
    
    /** 処理失敗状態定数 */
    private final long resultError = -1L;
    /** 処理完了(開く)状態定数 */
    private final long resultOpen = 0L;
    /** 処理完了(ダウンロード)状態定数 */
    private final long resultDownload = 1L;
    /** 処理完了(ちら読み)状態定数 */
    private final long resultLookInside = 2L;
    /** 処理完了(ちら読み済)状態定数 */
    private final long resultLookInsideDownloaded = 3L;
    
    /** フルRVで表示するアイテム */
    private MGOnlineContentsListItem viewItem = null;

    //--------------------------------------------------------
    // 処理完了待ちダイアログハンドラ
    //--------------------------------------------------------
    
    /** ダウンロードプログレスダイアログのハンドラ */
    final ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler progressHandler
            = new ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler(this);
    
    /** ダウンロード完了を待っているコンテンツ */
    MGOnlineContentsListItem contentsItem = null;
    
    /** ダウンロード待ちか否か */
    boolean awaitingDownload = false;
    
    /** ちら読みで開くか否か */
    boolean isLookInside = false;

    //--------------------------------------------------------
    // Observer群
    //--------------------------------------------------------
    
    /**
     * ダウンロードダイアログの表示更新処理を行い、
     * ダウンロードが完了したら表示処理に移行する。
     */
    final Observer downloadDialogObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            // The payload must be an ObserverNotificationInfo; a null payload, or no online item
            // for contentsId, throws NullPointerException out of update.
            final ObserverNotificationInfo observerData = (ObserverNotificationInfo)data;
            if (observerData == null) {
                throw new NullPointerException(
                    "OpenViewerTask#mDownloadDialogObserver#update : ObserverNotificationInfo is null");
            }
            // The item is looked up again by contentsId on each notification, so the status and
            // progress checks below use what the purchase manager currently returns.
            final MGOnlineContentsListItem eventItem = MGPurchaseContentsManager.getOnlineItem(contentsId);
            if (eventItem == null) {
                throw new NullPointerException(
                    "OpenViewerTask#mDownloadDialogObserver#update : MGOnlineContentsListItem is null");
            }

            switch (observerData.observerType) {
            case CONTENTS_STATUS_CHANGED_OBSERVER:
                // Status changes for other content IDs are ignored; for this ID, a status that
                // fails the flag test leaves everything as it is until the next change.
                if (observerData.contentsStatusInfo.contentId.equals(contentsId)) {
                    
                    // ダウンロードダイアログを消して次のアクションへ
                    if (eventItem.matchesStatusFlags(384)
                            || (eventItem.isStreamable()
                            && eventItem.matchesStatusFlags(64))) {
                        
                        // 処理中アイテムを保存
                        contentsItem = eventItem;
                        
                        // コンテンツ情報をActionに渡すためにバンドルキーを生成
                        SparseArray<Object> actionData = new SparseArray<Object>();
                        // This is the payload layout that ExtHandler codes 1 and 7 read: key 0
                        // holds the item, and key 1 holds the look-inside flag as a boxed Boolean.
                        actionData.put(0, contentsItem);
                        actionData.put(1, isLookInside);
                        
                        // 処理引渡しの準備
                        resetState();
                        
                        // ダウンロード済コンテンツの処理
                        owner.handler.cancelAllMessages();
                        // resetState has already run at this point, so owner.viewerTask is null
                        // before the viewer opens and openViewer can accept a new request.
                        Message msg = new Message();
                        // Code 7 makes ExtHandler call startViewerStreaming. Code 1, used
                        // elsewhere in this class, calls startViewer instead.
                        msg.what = 7;
                        msg.obj = actionData;
                        owner.handler.sendMessageDelayed(msg, 0);
                    }
                }
                break;
            case DOWNLOADING_OBSERVER:
                // DLフラグにて進捗表示を行う
                final ObserverNotificationInfo$DownloadingInfo downloadingInfo
                        = observerData.downloadingInfo;
                // Progress for other content IDs is ignored.
                if (downloadingInfo.contentId.equals(contentsId)) {
                    switch (downloadingInfo.notifyType) {
                    case DOWNLOADINGINFO_DOWNLOADING:
                    case DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE: {
                        // Progress is read on the notifying thread but applied in a Runnable on
                        // progressHandler. It is applied only while the dialog is showing and only
                        // when higher than the current value, so late or out-of-order
                        // notifications never move the bar backwards.
                        final int progress = eventItem.getDownloadProgress();
                        progressHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 表示中のときだけ処理を実行する
                                if (progressHandler.dialog != null
                                        && progressHandler.dialog.isShowing()
                                        && progressHandler.dialog.getProgress()
                                        < progress) {
                                    progressHandler.dialog.setProgress(
                                            progress);
                                }
                            }
                        });
                        break;
                    }
                    case DOWNLOADINGINFO_DOWNLOADED: // ダウンロード完了
                        // A result of 0 hands the item over as code 1. A result of -11 shows the
                        // capacity-shortage toast. Any other result resets the task and shows the
                        // download error.
                        switch (downloadingInfo.resultCode) {
                        case 0:
                            // 処理中アイテムを保存
                            contentsItem = eventItem;
                            
                            // コンテンツ情報をActionに渡すためにバンドルキーを生成
                            SparseArray<Object> actionData = new SparseArray<Object>();
                            actionData.put(0, contentsItem);
                            actionData.put(1, isLookInside);
                            
                            // 処理引渡しの準備
                            resetState();
                            
                            // ContentsListItem展開処理
                            owner.handler.cancelAllMessages();
                            Message msg = new Message();
                            // Unlike the status-change branch above, a finished download is handed
                            // over as code 1, which calls StoreUtils.startViewer.
                            msg.what = 1;
                            msg.obj = actionData;
                            owner.handler.sendMessageDelayed(msg, 0);
                            break;
                        case -11:
                            // 容量不足時のメッセージを表示
                            owner.handler.showToast(context.getString(R.string.capacity_not_enough_message));
                            break;
                        default:
                            resetState();
                            owner.handler.showToast(context.getString(R.string.contentlist_download_error));
                            break;
                        }
                        break;
                    }
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * ダウンロードサービスからの通知を受けて、
     * ダウンロード完了時の表示処理またはエラー処理を行なう。
     */
    private final Observer downloadServiceObserver = new Observer() {
        @Override
        public void update(final Observable observable, final Object data) {
            // This observer is added in startViewer only after a download starts, and removed by
            // resetState. downloadingInfo is used without a null check, so every notification it
            // gets must carry downloading info.
            final ObserverNotificationInfo observerData = (ObserverNotificationInfo)data;
            final ObserverNotificationInfo$DownloadingInfo downloadingInfo = observerData.downloadingInfo;
            // 対象アイテムが存在するか、同一アイテムを扱っているかの判定
            if (contentsItem == null
                    || !contentsItem.contentsId.equals(downloadingInfo.contentId)) {
                // This also returns when resetState has already cleared contentsItem, so
                // notifications that arrive late for a finished item do nothing.
                return;
            }
            
            // While the task is awaiting the download, each finished file is a chance to open the
            // item before the whole download ends.
            if (awaitingDownload 
                    && downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
                // ファイル単位のダウンロード完了時、コンテンツ情報が揃っていれば開く
                ContentsInfo contentsInfo = 
                    owner.databaseManager.loadContentsInfo(contentsItem.contentsId);
                // If the database has no ContentsInfo yet, it is loaded from the contents the
                // download manager holds; if the manager does not hold the item, the wait ends
                // with the download-error toast.
                if (contentsInfo == null) {
                    if (owner.downloadManager.hasContents(contentsItem)) {
                        ArrayList<ContentsInfo> infoList 
                            = MGContentsManager.loadContentsInfoList(contentsItem.contentsId);
                        // Only the first entry of the loaded list is used.
                        if (infoList != null && infoList.get(0) != null) {
                            contentsInfo = infoList.get(0);
                        } else {
                            // 例外時
                            resetState();
                            owner.handler.showToast(context.getString(R.string.contentlist_download_error));
                            return;
                        }
                    } else {
                        // ダウンロード対象に含まれない場合
                        resetState();
                        owner.handler.showToast(context.getString(R.string.contentlist_download_error));
                        return;
                    }
                }
                // Contents info no longer downloading ends the waiting, so later per-file notifications skip this block and
                // only the full-download result is used.
                if (!contentsInfo.downloading) {
                    awaitingDownload = false;
                } else {
                    // コンテンツ情報をActionに渡すためにバンドルキーを生成
                    SparseArray<Object> actionData = new SparseArray<Object>();
                    // While the ContentsInfo is still marked downloading, this finished file
                    // already hands the item to ExtHandler as code 1. resetState then clears
                    // contentsItem, so later notifications for this item return at the top.
                    actionData.put(0, contentsItem);
                    actionData.put(1, isLookInside);
                    
                    // 処理引渡しの準備
                    resetState();
                    
                    // ContentsListItem展開処理
                    owner.handler.cancelAllMessages();
                    Message msg =  new Message();
                    msg.what = 1;
                    msg.obj = actionData;
                    owner.handler.sendMessageDelayed(msg, 0);
                    
                    return;
                }
            }
            
            // ダウンロード完了時にItem展開を行なうかの選択
            if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED &&
                    downloadingInfo.resultCode == 0) {
                // コンテンツ情報をActionに渡すためにバンドルキーを生成
                SparseArray<Object> actionData = new SparseArray<Object>();
                // This point is reached when the per-file check did not apply or has just ended
                // the wait; only a DOWNLOADED notification with result 0 opens the item, and other
                // notification types change nothing.
                actionData.put(0, contentsItem);
                actionData.put(1, isLookInside);
                
                // 処理引渡しの準備
                resetState();
                
                // ContentsListItem展開処理
                owner.handler.cancelAllMessages();
                Message msg =  new Message();
                msg.what = 1;
                msg.obj = actionData;
                owner.handler.sendMessageDelayed(msg, 0);
            } else if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                    && downloadingInfo.resultCode == -11) {
                // 容量不足時のメッセージを表示
                resetState();
                owner.handler.showToast(context.getString(R.string.capacity_not_enough_message));
            } else if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED 
                    && downloadingInfo.resultCode != 0) {
                // -11 was already taken by the branch above, so every other nonzero result shows
                // the generic download error.
                resetState();
                owner.handler.showToast(context.getString(R.string.contentlist_download_error));
            }
        }
    };
    
    //--------------------------------------------------------
    // ConnectionNotifyListener
    //--------------------------------------------------------
    
    /**
     * 処理中コンテンツの通信結果がエラーの場合の処理を行なう。
     * エラーを処理した場合はtrueを返す。
     */
    private final MGTaskManager$ConnectionNotifyListener connectionListener
            = new MGTaskManager$ConnectionNotifyListener() { 
        @Override
        public final boolean onConnectionNotify(
                final int woofType, 
                final int woofResult, 
                final String contentsId, 
                List<MGTaskManager$ConnectionNotifyListener$SubContent> subContents) {
            // エラーハンドリングを行なう。
            if (contentsItem == null || !contentsId.equals(contentsItem.contentsId)) {
                // Results for any content other than the pending contentsItem, including those
                // after resetState cleared it, return false and change nothing.
                return false;
            }
            
            // -11 and any other nonzero result both end the task through resetState and differ
            // only in the toast text; a result of 0 returns false and leaves success to the
            // observers.
            if (woofResult == -11) {
                resetState();
                owner.handler.showToast(context.getString(R.string.capacity_not_enough_message));
                
                return true;
            } else if (woofResult != 0) {
                resetState();
                owner.handler.showToast(context.getString(R.string.contentlist_download_error));
                
                return true;
            }
            
            return false;
        }
    };
    
    //--------------------------------------------------------
    // private メソッド
    //--------------------------------------------------------
    
    /**
     * contentsIdに対応したアイテムを調べて処理種別を判定する。
     * 最低500ミリ秒は待ってから結果を返す。
     * 
     * @return 処理種別
     */
    private Long findItemType() {
        // The latch is released by a Runnable posted to owner.handler, so the 500 ms floor depends
        // on that handler's looper running while this background thread waits in the finally
        // block.
        CountDownLatch countDown = new CountDownLatch(1);
        owner.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown.countDown();
            }
        }, 500);
        try {
            MGOnlineContentsListItem item = owner.purchaseManager
                    .getOrLoadContentsItem(contentsId);
            // The lookup runs on the background thread; a cancel from the spinner is noticed only
            // at this check.
            if ((item == null) || (owner.viewerTask.isCancelled())) {
                return resultError;
            }
            
            // The checks run in order and the first match wins. A locked item is an error even
            // when purchased. A purchased, downloaded item opens. A purchased item that is not yet
            // downloaded is downloaded unless requestType is 1. Look-inside mode then splits on
            // whether its status is LOOKINSIDE_DOWNLOADED. Example: a purchased, undownloaded item
            // with requestType 1 that is not in look-inside mode ends at resultError.
            if (StoreConfig.isLocked(item)) {
                return resultError;
            } else if (item.isPurchasedAndDownloaded()) {
                // 有効
                viewItem = item;
                return resultOpen;
            } else if (item.isPurchasedNoDownloaded() 
                    && requestType != 1) {
                // ダウンロード可
                viewItem = item;
                return resultDownload;
            } else if (item.isLookInsideMode() 
                    && item.getContentsStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADED) {
                // ちら読み済み
                viewItem = item;
                return resultLookInsideDownloaded;
            } else if (item.isLookInsideMode() 
                    && item.getContentsStatus() != ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADED) {
                // ちら読み可だけどダウンロードされていない場合
                viewItem = item;
                return resultLookInside;
            }
        } finally {
            // Every return in the try, resultError included, still waits here before the value
            // leaves the method.
            try {
                countDown.await();
            } catch (InterruptedException e) {
                // An interrupt, for example from cancel(true), ends the wait early, and the result
                // chosen in the try is still returned.
                e.printStackTrace();
            }
        }
        
        return resultError;
    }
    
    /**
     * 含まれる作品を開く。
     * 
     * @param isLookInside ちら読みで開くか否か
     * @param item 開く作品
     */
    final void openItem(
            final MGOnlineContentsListItem item, 
            final boolean isLookInside) {
        // 商品詳細画面へ 
        owner.handler.openContentDetail(item.contentsId);
        
        // openContentDetail only queues a message on ExtHandler; startViewerStreaming is called
        // directly in this same call with the same look-inside flag.
        StoreUtils.startViewerStreaming(
            context, 
            item, 
            owner.databaseManager, 
            isLookInside, 
            owner.fileManager,
            owner.purchaseManager,
            owner.syncManager
        );
    }

    /**
     * フルRVを起動する。
     * 
     * @param item 開く作品
     * @param isLookInside ちら読み版を取得するか否か
     * @param startPos 表示開始位置
     * @param startIndex 表示開始インデックス
     */
    private void startViewer(final MGOnlineContentsListItem item, 
            final boolean isLookInside, 
            final int startPos, 
            final String startIndex) {
        // The flag is kept on the task because the observers put it into the payload they hand to
        // ExtHandler.
        this.isLookInside = isLookInside;
        
        // ビューア起動時に参照する情報を設定する
        item.getExtras().putInt("START_POS", startPos);
        // The extras carry START_POS, START_INDEX, isLookInside and IsStreaming set to true; when
        // openViewer got no index, startPos is -1 and startIndex is null.
        item.getExtras().putString("START_INDEX", startIndex);
        item.getExtras().putBoolean("isLookInside", isLookInside);
        // Short-circuiting in the condition below calls exactly one of startLookInside or
        // startDownload, chosen by isLookInside; the first branch is taken when that call returns
        // true.
        item.getExtras().putBoolean("IsStreaming", true);
        // isLookInsideに応じたダウンロード開始処理
        if ((isLookInside 
                && StoreUtils.startLookInside(
                    context, 
                    item, 
                    owner.purchaseManager, 
                    owner.databaseManager, 
                    owner.syncManager,
                    connectionListener, 
                    true,
                    item.isStreamable(),
                    owner.fileManager
                ))
                || (!isLookInside
                        && StoreUtils.startDownload(
                                context, 
                                item, 
                                owner.purchaseManager, 
                                owner.databaseManager, 
                                owner.syncManager,
                                connectionListener, 
                                item.isStreamable(),
                                owner.fileManager,
                                new StoreUtils.StartDownloadResultListener() {
                                    @Override
                                    public final void onResult(
                                            final int resultCode,
                                            final MGOnlineContentsListItem startDownloadContentsItem) {
                                        // The result listener opens the item itself unless
                                        // resultCode is 1 or 2, using openItem for items that
                                        // match status flags 22 and startViewerStreaming
                                        // otherwise, and it clears owner.viewerTask in every case.
                                        if (resultCode != 1 && resultCode != 2) {
                                            if (startDownloadContentsItem.matchesStatusFlags(22)) {
                                                openItem(startDownloadContentsItem, isLookInside);
                                            } else {
                                                StoreUtils.startViewerStreaming(
                                                    context, 
                                                    startDownloadContentsItem, 
                                                    owner.databaseManager, 
                                                    isLookInside,
                                                    owner.fileManager,
                                                    owner.purchaseManager,
                                                    owner.syncManager
                                                );
                                            }
                                        }
                                        owner.viewerTask = null;
                                    }
                                }
                            ))
                    ) {
            // This branch runs only when a download actually started. The item is awaited: the
            // observers open it once its first files or the whole download have arrived, and the
            // progress dialog is shown meanwhile.
            contentsItem = item;
            awaitingDownload = true;
            owner.downloadServiceManager.addObserver(downloadServiceObserver);
            progressHandler.post(new ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler$1(progressHandler));
            // viewerTask is cleared while the download is still awaited, so a new openViewer call
            // can start another task while this task's observers stay subscribed.
            owner.viewerTask = null;
        } else if (isLookInside) {
            // フラグ22を持つ作品は商品詳細画面へ
            if (item.matchesStatusFlags(22)) {
                // When no download started, only the look-inside case opens the item here; in the
                // full case, the result listener passed to startDownload is the only opening path.
                openItem(item, isLookInside);
            } else{
                StoreUtils.startViewerStreaming(
                    context,
                    item, 
                    owner.databaseManager, 
                    isLookInside,
                    owner.fileManager,
                    owner.purchaseManager,
                    owner.syncManager
                );
            }
            owner.viewerTask = null;
        }
    }
    
    //--------------------------------------------------------
    // 状態リセット
    //--------------------------------------------------------
    
    /**
     * 処理状態をリセットし、ダウンロードダイアログを閉じる。
     */
    final void resetState() {
        // 処理中アイテムを解放
        contentsItem = null;
        // Only downloadServiceObserver is removed here; downloadDialogObserver is removed by the
        // dialog's dismiss listener, which the posted dismiss triggers.
        owner.downloadServiceManager.deleteObserver(downloadServiceObserver);
        // The dismiss is posted so it runs on progressHandler's thread, whichever thread calls
        // resetState.
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressHandler.dialog != null) {
                    progressHandler.dialog.dismiss();
                }
            }
        });
        
        owner.viewerTask = null;
    }
    
    //--------------------------------------------------------
    // AsyncTask オーバーライド群
    //--------------------------------------------------------
    
    @Override
    protected final Long doInBackground(final Void... params) {
        // Runs on AsyncTask's worker thread; findItemType returns one of the five result
        // constants.
        return findItemType();
    }
    
    @Override
    protected final void onCancelled() {
        // A cancelled task gets this call instead of onPostExecute, so viewerTask must be cleared
        // here for openViewer to accept the next request.
        owner.viewerTask = null;
    }
    
    @Override
    protected final void onPostExecute(final Long result) {
        // The spinner from onPreExecute is dismissed first, whatever the result.
        owner.progressDialog.dismiss();
        
        // 判定結果に応じて処理を変える
        if (result == resultError) {
            // 処理失敗
            owner.handler.showToast(context.getString(R.string.contentlist_download_error));
            // startViewer is not called on the error path, so viewerTask is cleared here.
            owner.viewerTask = null;
        } else if (result == resultOpen) {
            // resultOpen and resultDownload make the same call; whether a download actually starts
            // is decided inside startViewer by StoreUtils.startDownload.
            startViewer(viewItem, false, startPos, startIndex);
        } else if (result == resultDownload) {
            startViewer(viewItem, false, startPos, startIndex);
        } else if (result == resultLookInside) {
            // Both look-inside results also make the same call, with the look-inside flag set.
            startViewer(viewItem, true, startPos, startIndex);
        } else if (result == resultLookInsideDownloaded) {
            startViewer(viewItem, true, startPos, startIndex);
        }
    }
    
    @Override
    protected final void onPreExecute() {
        // The spinner is kept in owner.progressDialog so onPostExecute can dismiss it; cancelling
        // it calls cancel(true), which may interrupt the latch wait in findItemType.
        owner.progressDialog = MGDialogManager.createCancellableProgressDialog(
            context,
            context.getString(R.string.start_contents_processing), 
            true, 
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    owner.viewerTask.cancel(true);
                }
            }
        );

        // スピナー表示
        owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        owner.progressDialog.show();
    }
}
