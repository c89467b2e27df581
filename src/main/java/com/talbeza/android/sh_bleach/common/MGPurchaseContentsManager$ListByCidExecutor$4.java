/*
 * Delivers one by-cid result on the handler thread and ends the executor's life cycle.
 */
package com.talbeza.android.sh_bleach.common;

class MGPurchaseContentsManager$ListByCidExecutor$4 implements Runnable
{
    @Override
    public void run()
    {
        // A null listener only skips the callback; the removal and the latch release still run.
        if (listener != null)
        {
            listener.onContentsResult(errorCode, message);
        }

        MGPurchaseContentsManager.removeListByCidExecutor(executor.manager, executor);

        // countDown comes last, so run(), blocked since the request started, is released only
        // after the listener and the removal call have run.
        executor.doneLatch.countDown();
    }

    final MGPurchaseContentsManager$ListByCidExecutor executor;
    final MGTaskManager$GetContentsListConnectionListener listener;
    final int errorCode;
    final String message;

    MGPurchaseContentsManager$ListByCidExecutor$4(MGPurchaseContentsManager$ListByCidExecutor executor, MGTaskManager$GetContentsListConnectionListener listener, int errorCode, String message)
    {
        this.executor = executor;
        this.listener = listener;
        this.errorCode = errorCode;
        this.message = message;
    }
}
