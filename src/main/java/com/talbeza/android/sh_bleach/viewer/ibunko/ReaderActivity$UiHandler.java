/*
 * Acts as the activity's message switch: listeners, observers and tasks post numbered messages,
 * and this handler does the UI work on the thread whose Looper it was created on. Null messages
 * are ignored, and so is every message once the activity is finishing. Messages 5 and 6 build the
 * end-function and enquete dialogs once and show them, and 8 and 9 close and drop them. Messages
 * 7, 11, 12 and 14 handle download notices carried in message.obj. Messages 3 and 18 keep reading
 * aloud in step with page moves, and 10 rebuilds the view after a reflow setting changes.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.view.View;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.ProgressDialogManager$Situation;
import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$EndFunctionDlgInfo;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$Enquete;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$EnqueteDlgInfo;
import com.talbeza.android.sh_bleach.viewer.common.ViewMenuUtils;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig;
import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig$ShowEndFunctionDialogType;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

class ReaderActivity$UiHandler extends Handler {

    final ReaderActivity activity;

    ReaderActivity$UiHandler(ReaderActivity activity) {
        super();
        this.activity = activity;
    }

    // Hides the progress bar once the download reaches 100%.
    private void updateProgress(int i) {
        // Values above 100 are capped, for example 130 becomes 100 and hides the bar. Values below
        // zero pass through unchanged.
        if (i > 100) {
            i = 100;
        }
        activity.downloadProgress.setProgress(i);
        // Only a value of exactly 100, after the cap, hides the bar, and this class never makes it
        // visible again.
        if (i == 100) {
            activity.downloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message != null && !activity.isFinishing()) {
            switch (message.what) {
                // Posted by ReaderProgressDialogManager.show, and handled here by
                // onHandleLoadingTimeout.
                case 1:
                    ReaderActivity.onHandleLoadingTimeout(activity);
                    break;
                // Posted by ReaderProgressDialogManager.dismiss for BOOK_CREATION.
                case 2:
                    activity.rescheduleHideMenu();
                    ReaderActivity.onFirstPageDrawn(activity);
                    break;
                case 3:
                    {
                        activity.updateSeekBar();
                        // Reading aloud restarts only when it is active, the page moved, and the
                        // current page is the page it was reading (restorePos). pageMoved is reset either way, so
                        // one move triggers this at most once.
                        if (activity.readAloudActive && activity.pageMoved
                                && activity.restorePos == activity.pageView.contentOperator.targetPage) {
                            ReaderActivity.startReadAloud(activity, false);
                        }
                        activity.pageMoved = false;
                        break;
                    }
                // Posted by ReaderActivity$PageChangedListener on every real page change in paged
                // mode.
                case 4:
                    activity.updateSeekBar();
                    break;
                case 5:
                    // During login the dialog is deferred. Under SHOW_LAST_PAGE the session
                    // observer is added so that a finished content list posts message 5 again.
                    // Under other types the request is dropped.
                    if (activity.purchaseManager5.isLoggingIn()) {
                        if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                            activity.purchaseManager5.addObserver(activity.sessionObserver);
                        }
                        break;
                    }
                    // While the next-content check is unfinished and the type is SHOW_LAST_PAGE,
                    // finishAfterLoad is set instead of showing a dialog.
                    if (!activity.endFunctionUtils.isPrepared) {
                        if (ViewerConfig.showEndFunctionDialogType == ViewerConfig$ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                            activity.finishAfterLoad = true;
                        }
                        break;
                    }
                    // The EndFunction is built once and reused until a cancel or message 8 clears
                    // it. A failed getEndFunctionInfo or a missing BookInfo leaves it null, so a later
                    // message 5 tries again.
                    if (activity.endFunction == null) {
                        EndFunction$EndFunctionDlgInfo dialogInfo = new EndFunction$EndFunctionDlgInfo();
                        EndFunction$EnqueteDlgInfo enqueteInfo = new EndFunction$EnqueteDlgInfo();
                        if (!activity.endFunctionUtils.getEndFunctionInfo(dialogInfo, enqueteInfo)) {
                            break;
                        }
                        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", (Object) null);
                        if (bookInfo == null) {
                            Log.e("PUBLIS", "ReaderActivity:handleMessage bookInfo is null");
                            break;
                        }
                        // The ContentsInfo comes from the current book's id, not from
                        // nextContentId, which changes only the dialog's content id.
                        ContentsInfo contentsInfo = activity.databaseManager.loadContentsInfo(bookInfo.contentId);
                        // nextContentId replaces the dialog's content id only when set;
                        // isPrepared is already true at this point.
                        if (activity.endFunctionUtils.isPrepared && activity.endFunctionUtils.nextContentId != null) {
                            dialogInfo.contentId = activity.endFunctionUtils.nextContentId;
                        }
                        boolean isSample = MGContentsManager.isSampleContent(bookInfo.contentId);
                        String did = ((PBApplication) activity.getApplication()).getDid();
                        activity.endFunction = new EndFunction(activity, contentsInfo, isSample, activity.endFunctionRequest,
                                activity.databaseManager, activity.purchaseManager5, activity.downloadServiceManager,
                                activity.fileManager, activity.downloadManager, activity.syncManager, activity.networkConnection,
                                dialogInfo, enqueteInfo, did);
                        // Cancelling the dialog clears endFunction through
                        // ReaderActivity$UiHandler$1.
                        activity.endFunction.cancelListener = new ReaderActivity$UiHandler$1(this);
                    }
                    // Skipping show while any of its dialogs is up keeps repeated message 5
                    // from stacking a second one.
                    if (!activity.endFunction.isShowing()) {
                        // Each of these four failures in show goes to handleOutOfMemory, and the
                        // menu-hide timer is not restarted. The EndFunction already built stays in
                        // place for the next message 5.
                        try {
                            activity.endFunction.show();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            activity.handleOutOfMemory();
                            break;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            activity.handleOutOfMemory();
                            break;
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            activity.handleOutOfMemory();
                            break;
                        } catch (InflateException e) {
                            e.printStackTrace();
                            activity.handleOutOfMemory();
                            break;
                        }
                        // The menu-hide timer restarts only after show returns normally.
                        activity.rescheduleHideMenu();
                    }
                    break;
                case 6:
                    // Message 6 builds the enquete once from getTopEnqueteInfo and keeps it until
                    // a cancel or message 9 clears it. If getTopEnqueteInfo fails, nothing is
                    // shown and the next message 6 tries again.
                    if (activity.enquete == null) {
                        EndFunction$EnqueteDlgInfo enqueteInfo = new EndFunction$EnqueteDlgInfo();
                        if (!activity.endFunctionUtils.getTopEnqueteInfo(enqueteInfo)) {
                            break;
                        }
                        activity.enquete = new EndFunction$Enquete(activity, activity.endFunctionRequest, enqueteInfo, true);
                        activity.enquete.setOnCancelListener(new ReaderActivity$UiHandler$2(this));
                    }
                    // Unlike message 5, show is called even if the enquete is already showing.
                    // Failures are handled the same way as in message 5.
                    try {
                        activity.enquete.show();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        activity.handleOutOfMemory();
                        break;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        activity.handleOutOfMemory();
                        break;
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        activity.handleOutOfMemory();
                        break;
                    } catch (InflateException e) {
                        e.printStackTrace();
                        activity.handleOutOfMemory();
                        break;
                    }
                    activity.rescheduleHideMenu();
                    break;
                case 7:
                    {
                        // message.obj must hold an ObserverNotificationInfo$DownloadingInfo, as
                        // ReaderActivity$StreamingDownloadObserver sends for progress and
                        // completion.
                        ObserverNotificationInfo$DownloadingInfo downloadingInfo = (ObserverNotificationInfo$DownloadingInfo) message.obj;
                        // A DOWNLOADED notice fills the bar unless resultCode is -11, in which
                        // case the bar is left as it is. Other notices report their own progress.
                        // notifyChangeDownloadState receives every notice either way.
                        if (downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                                && downloadingInfo.resultCode != -11) {
                            updateProgress(100);
                        } else if (downloadingInfo.notifyType
                                != ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                            updateProgress(downloadingInfo.progress);
                        }
                        ReaderActivity.notifyChangeDownloadState(activity, downloadingInfo);
                        break;
                    }
                // Message 8 closes the end-function dialog and sets it to null, so the next
                // message 5 rebuilds it. If no dialog is showing, it does nothing.
                case 8:
                    if (activity.endFunction != null && activity.endFunction.isShowing()) {
                        activity.endFunction.dismissDialog();
                        activity.endFunction = null;
                    }
                    break;
                // Message 9 does the same for the enquete: it acts only while the enquete is
                // showing, and clears the reference so message 6 rebuilds it.
                case 9:
                    if (activity.enquete != null && activity.enquete.isShowing()) {
                        activity.enquete.dismiss();
                        activity.enquete = null;
                    }
                    break;
                // Message 10 follows a reflow setting change reported by
                // ReaderActivity$PreferenceObserver. It reapplies colors, viewer settings and the
                // synthetic spread, rereads the page direction for PDFs, then applies the change
                // with mode 1.
                case 10:
                    activity.updatePageDefaultColor();
                    activity.applyViewerSettings();
                    activity.updateSyntheticSpread();
                    if (ViewerUtil.isPdf()) {
                        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", (Object) null);
                        // Without a BookInfo the activity finishes and the steps after this one
                        // are skipped, including the dismiss call.
                        if (bookInfo == null) {
                            Log.e("PUBLIS", "ReaderActivity:getContentsByHttpGet() bookInfo is null");
                            activity.finish();
                            break;
                        }
                        ReaderActivity.setPageDirectionFromConfig(activity, bookInfo);
                    }
                    ReaderActivity.applySettingChange(activity, 1, true);
                    if (activity.readAloudActive) {
                        // pageMoved is set before reading stops. Message 3 checks this flag to
                        // resume reading once the view is back on restorePos.
                        activity.pageMoved = true;
                        activity.stopReadAloud();
                    }
                    // Through ReaderProgressDialogManager, this dismiss posts message 2 unless the
                    // activity is destroyed.
                    activity.progressDialogManager.dismiss(ProgressDialogManager$Situation.BOOK_CREATION);
                    break;
                case 11:
                case 12:
                    {
                        // Per-file start and finish notices go straight to notifyChangeDownloadState without
                        // touching the progress bar.
                        ObserverNotificationInfo$DownloadingInfo downloadingInfo = (ObserverNotificationInfo$DownloadingInfo) message.obj;
                        ReaderActivity.notifyChangeDownloadState(activity, downloadingInfo);
                        break;
                    }
                case 13:
                    // Message 13 shows the no-such-file error through contentCheckUtil.
                    activity.contentCheckUtil.showMessageDialog(R.string.reader_no_such_file_error);
                    break;
                case 14:
                    {
                        // Message 14 deletes the content named by the DownloadingInfo in
                        // message.obj through downloadManager.
                        ObserverNotificationInfo$DownloadingInfo downloadingInfo = (ObserverNotificationInfo$DownloadingInfo) message.obj;
                        activity.downloadManager.deleteContents(downloadingInfo.contentId, true);
                        break;
                    }
                // Message 15 shows the buy dialog for the current book, with the sample flag taken
                // from MGContentsManager. Without a BookInfo it does nothing. It is posted for
                // look-inside books at their end.
                case 15:
                    {
                        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", (Object) null);
                        if (bookInfo != null) {
                            boolean isSample = MGContentsManager.isSampleContent(bookInfo.contentId);
                            ReaderActivity.showContentBuyDialog(activity, bookInfo.contentId, isSample, false);
                        }
                        break;
                    }
                case 16:
                    // Message 16 sets the seek bar direction to match activity.pageDirection.
                    ViewMenuUtils.setSeekBarDirection(activity.context, activity.pageSeekBar, activity.pageDirection);
                    break;
                case 17:
                    {
                        // message.obj is the name of the file to download (requestFileDownload).
                        String fileName = (String) message.obj;
                        activity.downloadTargetListener.startDownload(fileName);
                        break;
                    }
                case 18:
                    // Message 18 fires one second after the latest text was queued, because
                    // ReaderActivity$ReadAloudTask$1 replaces any pending one each time. It has no
                    // effect once reading aloud is off.
                    if (activity.readAloudActive) {
                        ReaderActivity.onReadAloudDone(activity);
                    }
                    break;
                case 19:
                    {
                        // Message 19 makes the view visible, then closes the loading dialog.
                        ReaderActivity.setViewable(activity);
                        activity.dismissLoadingDialog();
                        break;
                    }
                case 20:
                    // Message 20 enables actionButton again.
                    activity.actionButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }
}
