/*
 * A Handler that carries the OpenViewerTask and its download ProgressDialog. Runnables posted to
 * it create, update and dismiss that dialog on the thread that built the task.
 */
package com.talbeza.android.sh_bleach;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * ダウンロード完了を待っている間に表示する
 * ダウンロードプログレスダイアログのハンドラ
 */
class ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler extends Handler {
    /** 呼び出し元のOpenViewerTask */
   final ExtendUriAction$OpenViewerTask task;
   
   /** ダウンロードダイアログ */
   ProgressDialog dialog = null;

   ExtendUriAction$OpenViewerTask$DownloadProgressDialogHandler(final ExtendUriAction$OpenViewerTask task) {
       super();
       this.task = task;
   }
}
