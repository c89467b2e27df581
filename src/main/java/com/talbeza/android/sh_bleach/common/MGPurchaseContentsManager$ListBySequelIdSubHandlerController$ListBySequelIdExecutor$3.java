/*
 * Delivers a sequel result on the handler thread, removes the executor from the manager's sequel
 * controller, and then releases run().
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;

class MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$3 implements Runnable
{
    @Override
    public void run()
    {
        // The listener gets the code and the id list, which is null on every error path; a null
        // listener only skips the callback.
        if (listener != null)
        {
            listener.onSequelResult(errorCode, ids);
        }
        MGPurchaseContentsManager$ListBySequelIdSubHandlerController.removeExecutor(executor.manager.listBySequelIdController, executor);

        // countDown comes last, so run() stays blocked until the callback and the removal call
        // have run.
        executor.doneLatch.countDown();
    }

    final MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor executor;
    final MGTaskManager$GetSequelContentsListListener listener;
    final int errorCode;
    final ArrayList ids;
    final String message;

    MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$3(MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor executor, MGTaskManager$GetSequelContentsListListener listener, int errorCode, ArrayList ids, String message)
    {
        this.executor = executor;
        this.listener = listener;
        this.errorCode = errorCode;
        this.ids = ids;
        this.message = message;
    }
}
