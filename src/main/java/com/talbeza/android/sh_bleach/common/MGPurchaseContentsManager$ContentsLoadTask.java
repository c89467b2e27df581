/*
 * Runs a contents list refresh on an AsyncTask background thread, then tells the owning manager to
 * drop its pending load task. The manager is told both when the task finishes and when it is
 * cancelled, so the reference is released on either path.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

/**
 * Reloads the contents list off the main thread; pendingLoadTask is cleared when it ends.
 */
class MGPurchaseContentsManager$ContentsLoadTask extends AsyncTask<Void, Void, Void> {
    final MGPurchaseContentsManager owner;

    MGPurchaseContentsManager$ContentsLoadTask(MGPurchaseContentsManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The refresh runs on the background thread, so it must not touch views.
        this.owner.refreshContentsList(true, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        MGPurchaseContentsManager.clearPendingLoadTask(this.owner);
    }

    @Override
    protected void onCancelled() {
        MGPurchaseContentsManager.clearPendingLoadTask(this.owner);
    }
}
