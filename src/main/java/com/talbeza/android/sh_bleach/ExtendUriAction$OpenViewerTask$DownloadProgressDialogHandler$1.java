/*
 * Shows the download progress dialog on the progress handler's thread and subscribes the task's
 * downloadDialogObserver to both the download service manager and the purchase manager, which then
 * drive the bar. The dialog is built once and reused until its dismiss listener unsubscribes the
 * observer and clears handler.dialog.
 */
package com.talbeza.android.sh_bleach;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.talbeza.android.sh_bleach.common.MGDialogManager;

/**
 * ダウンロードプログレスダイアログを表示し、
 * ダウンロード状況の監視を開始する処理
 */
class ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler$1 implements Runnable {
    /** ダウンロードプログレスダイアログのハンドラ */
   ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler handler;

   ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler$1(ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler handler) {
       this.handler = handler;
   }
   
   public void run() {
       // ダイアログが未生成なら生成する
       if (handler.dialog == null) {
           // Cancelling the dialog deletes the task's contents through the owner's download
           // manager, passing true as the second argument.
           handler.dialog = MGDialogManager.createCancellableProgressDialog(
               handler.task.context,
               handler.task.context.getString(R.string.dl_address),
               true,
               new DialogInterface.OnCancelListener() {
                   public void onCancel(final DialogInterface dialog) {
                       handler.task.owner.downloadManager.deleteContents(
                           handler.task.contentsId, true);
                   }
               }
           );
           
           // Dismissal, whether by cancel or by resetState's posted dismiss, removes the observer
           // from both managers and clears handler.dialog, so the next run builds a new dialog.
           handler.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(final DialogInterface dialog) {
                   handler.task.owner.downloadServiceManager.deleteObserver(
                           handler.task.downloadDialogObserver);
                   handler.task.owner.purchaseManager.deleteObserver(handler.task.downloadDialogObserver);
                   handler.dialog = null;
               }
           });
           
           // 横棒表示(最大100)
           handler.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
           handler.dialog.setMax(100);
       }
       
       // The bar restarts at 0 on every run, including when an existing dialog is reused;
       // downloadDialogObserver only ever raises it.
       handler.dialog.setProgress(0);
       handler.dialog.show();
       handler.task.owner.downloadServiceManager.addObserver(handler.task.downloadDialogObserver);
       handler.task.owner.purchaseManager.addObserver(handler.task.downloadDialogObserver);
   }
}
