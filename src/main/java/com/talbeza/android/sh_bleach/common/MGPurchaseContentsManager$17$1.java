/*
 * Runs handlePurchasedData for a billing result off the main thread at minimum priority. It then
 * hands the result code to handleResultCode in onPostExecute on the main thread, so restore
 * clearing and the sync request come after all purchased entries.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.inapp_billing.BillingPurchaseResult;

class MGPurchaseContentsManager$17$1 extends AsyncTask {
    final BillingPurchaseResult result;
    final MGPurchaseContentsManager$17 owner;

    @Override
    protected Object doInBackground(Object[] params) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        MGPurchaseContentsManager$17.access$200(owner, result);

        return null;
    }

    @Override
    protected void onPostExecute(Object param) {
        MGPurchaseContentsManager$17.access$000(owner, result.resultCode);
    }

    MGPurchaseContentsManager$17$1(MGPurchaseContentsManager$17 owner, BillingPurchaseResult result) {
        super();
        this.owner  = owner;
        this.result = result;
    }
}
