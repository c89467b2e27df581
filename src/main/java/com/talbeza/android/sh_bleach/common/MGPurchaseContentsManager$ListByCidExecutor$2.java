/*
 * Receives the JSON result of the by-cid request and posts its handling to the executor's handler.
 * All later steps therefore run on that handler's looper thread, not on the thread that delivers
 * the callback.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

class MGPurchaseContentsManager$ListByCidExecutor$2 implements MGTaskManager$GetContentsListJsonListener
{
    @Override
    public final void onJsonResult(final int errorCode, final String body, final String message)
    {
        executor.handler.post(new MGPurchaseContentsManager$ListByCidExecutor$2$1(this, errorCode, message, body));
    }

    final MGPurchaseContentsManager$ListByCidExecutor executor;
    final MGTaskManager$GetContentsListConnectionListener listener;
    /**
     * The original, unfiltered ids; the reply handler uses them again for filtering and for the
     * status refresh.
     */
    final List contentsIds;

    MGPurchaseContentsManager$ListByCidExecutor$2(MGPurchaseContentsManager$ListByCidExecutor executor, MGTaskManager$GetContentsListConnectionListener listener, List contentsIds)
    {
        this.executor = executor;
        this.listener = listener;
        this.contentsIds = contentsIds;
    }
}
