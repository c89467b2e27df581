/*
 * An AsyncTask that drains the manager's cover register. Each pass takes the first item under
 * coverRegisterLock, downloads its cover outside the lock, saves a timestamp on success, then
 * reports and removes the item. The loop stops on cancellation or when the register is null or
 * empty. Completion and cancellation both reach finish. It calls clearListRetrieveTask and
 * resetCoverRetrieveRegister under the same lock, then sends TASK_END.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.util.CoverUtils;

/**
 * Downloads the covers of the items in coverRetrieveRegister one by one, oldest first, into
 * tmp/&lt;contentsId&gt;. Observers of the manager see TASK_BEGIN and TASK_END around the run.
 */
class MGPurchaseContentsManager$6 extends AsyncTask<Void, Void, Void> {
    final MGPurchaseContentsManager manager;

    MGPurchaseContentsManager$6(MGPurchaseContentsManager manager) {
        this.manager = manager;
    }

    @Override
    protected void onPreExecute() {
        MGPurchaseContentsManager.notifyGetImageTask(this.manager,
                ObserverNotificationInfo$GetImageTaskInfo$GetImageTaskNotificationType.TASK_BEGIN);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Cancellation is checked once per item, so a download already running finishes before the
        // loop exits.
        while (!isCancelled()) {
            MGPurchaseContentsManager$CoverRetreiveRegister register;
            MGOnlineContentsListItem item;
            // The lock is held only to read the register and its head, never during the network
            // call.
            synchronized (this.manager.coverRegisterLock) {
                // Kept in a local so that the same register serves the listener lookup and the
                // removal below.
                register = this.manager.coverRetrieveRegister;
                item = register == null ? null : register.getFirstItem();
            }
            if (item == null) {
                break;
            }
            item.setCoverLoading(true);
            String url = item.getCoverUrl();
            // An item without a cover URL is not downloaded but is still reported and removed.
            MGConnectionManager$MGResponse response = url == null ? null
                    : MGConnectionManager.downloadTempFile(url, item.contentsId, this.manager.fileManager2);
            // The timestamp is saved only for a non-null response whose parsed error code is 0.
            if (response != null && MGConnectionManager.parseErrorCode(response.errorCode) == 0) {
                CoverUtils.saveCoverTimestamp(item.contentsId, this.manager.databaseManager2);
            }
            // A registered listener takes over clearing the loading flag; without one, the flag is
            // cleared here.
            MGPurchaseContentsManager$coverLoadedListener listener = register.getCoverLoadedListener();
            if (listener != null) {
                listener.onCoverLoaded(item);
            } else {
                item.setCoverLoading(false);
            }
            // Removing the item after reporting it lets the next pass reach the following item.
            register.removeItem(item);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Both ending paths share finish, so TASK_END is sent whether the register ran out or the
        // task was cancelled.
        finish();
    }

    @Override
    protected void onCancelled() {
        finish();
    }

    private void finish() {
        synchronized (this.manager.coverRegisterLock) {
            MGPurchaseContentsManager.clearListRetrieveTask(this.manager);
            MGPurchaseContentsManager.resetCoverRetrieveRegister(this.manager);
        }
        MGPurchaseContentsManager.notifyGetImageTask(this.manager,
                ObserverNotificationInfo$GetImageTaskInfo$GetImageTaskNotificationType.TASK_END);
    }
}
