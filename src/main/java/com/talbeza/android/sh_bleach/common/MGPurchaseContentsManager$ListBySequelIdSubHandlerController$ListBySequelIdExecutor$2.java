/*
 * Receives the JSON result of the sequel request and posts its handling to the executor's handler.
 * Database work and result delivery therefore happen on that handler's looper thread, not on the
 * delivering thread.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2 implements MGTaskManager$GetContentsListJsonListener
{
    @Override
    public final void onJsonResult(final int errorCode, final String body, final String message)
    {
        executor.handler.post(new MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1(this, errorCode, message, body));
    }

    final MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor executor;
    final MGTaskManager$GetSequelContentsListListener listener;

    MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2(MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor executor, MGTaskManager$GetSequelContentsListListener listener)
    {
        this.executor = executor;
        this.listener = listener;
    }
}
