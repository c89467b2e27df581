/*
 * Refreshes the contents list off the main thread with arguments true and false, then reports
 * completion on the main thread through finishUpdate with operation code 7.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

class MGPurchaseContentsManager$11 extends AsyncTask<Void, Void, Void> {
    final int operation = 7;
    final MGPurchaseContentsManager owner;

    MGPurchaseContentsManager$11(MGPurchaseContentsManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        this.owner.refreshContentsList(true, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        MGPurchaseContentsManager.finishUpdate(this.owner, this.operation);
    }
}
