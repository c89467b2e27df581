/*
 * Handler on a given looper that can cancel every by-cid executor listed in the manager.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.Looper;

public class MGPurchaseContentsManager$ListByCidSubHandler extends Handler
{
    final MGPurchaseContentsManager manager;

    public MGPurchaseContentsManager$ListByCidSubHandler(MGPurchaseContentsManager manager, Looper looper)
    {
        super(looper);

        this.manager = manager;
    }

    public final  void cancelAll()
    {
        for (MGPurchaseContentsManager$ListByCidExecutor listExecutor : manager.listByCidExecutors)
        {
            // Each executor is removed from this handler's queue if still pending, then marked
            // cancelled. If its run() has not begun, it is also sent a -7/L04 notice. An executor
            // that is already running sees the cancel through isCancelled() in its later steps.
            this.removeCallbacks(listExecutor);
            listExecutor.cancel(true);

            MGPurchaseContentsManager$ListByCidExecutor.cancelIfNotStarted(listExecutor);
        }
    }
}
