/*
 * Tears down the viewer after memory runs out. While the activity is not destroyed and
 * purchaseManager5 has pending work, nothing is torn down and the case goes back to
 * handleOutOfMemory. Otherwise the loading dialog is closed, the page view is stopped, emptied and
 * released, and a collection is requested. Then dismiss-loading and close-activity broadcasts are
 * sent, and a stored out-of-memory dialog is shown once. An out-of-memory error, null pointer,
 * missing resource or inflate failure during teardown goes back to handleOutOfMemory.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.InflateException;

/**
 * ビューアを後始末し、終了を通知する
 */
class ReaderActivity$OutOfMemoryTask implements Runnable {

    final ReaderActivity    activity;

    ReaderActivity$OutOfMemoryTask(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void run() {
        if (!this.activity.destroyed && this.activity.purchaseManager5.hasPendingWork()) {
            this.activity.handleOutOfMemory();
            return;
        }
        try {
            this.activity.dismissLoadingDialog();
            // Rendering is stopped before the pages are cleared and the contents set to null, so
            // the page view stops drawing before its pages are removed.
            this.activity.pageView.stopRendering();
            this.activity.pageView.clearPages();
            this.activity.pageView.setContents(null);
            this.activity.pageView.releaseResources();
            // call finalize of all unused resources
            System.gc();
            Intent dismissIntent = new Intent(ReaderActivity.ACTION_DISMISS_LOADING_DIALOG);
            // setPackage limits both broadcasts to receivers in this app's own package.
            dismissIntent.setPackage(this.activity.getPackageName());
            this.activity.sendBroadcast(dismissIntent);
            Intent closeIntent = new Intent(ReaderActivity.ACTION_CLOSE_ACTIVITY);
            closeIntent.setPackage(this.activity.getPackageName());
            this.activity.sendBroadcast(closeIntent);
            Dialog dialog = this.activity.outOfMemoryDialogHolder.dialog;
            if (dialog != null) {
                // The holder's dialog is set to null before show(), so a later run finds null and
                // does not show it again. finishOnClose is set on the holder before the dialog
                // appears.
                this.activity.outOfMemoryDialogHolder.dialog = null;
                this.activity.outOfMemoryDialogHolder.finishOnClose = true;
                dialog.show();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            this.activity.handleOutOfMemory();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            this.activity.handleOutOfMemory();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            this.activity.handleOutOfMemory();
        } catch (InflateException ie) {
            ie.printStackTrace();
            this.activity.handleOutOfMemory();
        }
    }
}
