/*
 * Handles a sequel list reply on the executor's handler thread. It stops on cancellation, reports
 * a nonzero server code with null ids, or applies the reply body to the database.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Log;

class MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1 implements Runnable
{
    @Override
    public void run()
    {
        // There is no id filtering on this path, so a cancel is the only check made before the
        // error code.
        if (parent.executor.isCancelled())
        {
            parent.executor.notifyResult(parent.listener, -7, null, "L04");
            return;
        }

        // Errors carry the server's code and message, with null ids.
        if (errorCode != 0)
        {
            Log.e("PUBLIS", "MGPurchaseContentsManager:ListBySequelIdExecutor#OnGetContentsListConnection receive error response : " + errorCode);
            parent.executor.notifyResult(parent.listener, errorCode, null, message);
        }
        else
        {
            // The DB listener is only created here, where errorCode is 0.
            MGPurchaseContentsManager$DbUpdatedListener dbUpdatedListener = new MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1$1(this);
            // Batch mode uses postUpdateDb; otherwise postUpdateDbWithMode is called with false
            // and 0. A false return from either is reported as -7 with L04 and null ids.
            if (parent.executor.useBatchMode) // バッチモードでデータを更新する場合
            {
                if (!MGPurchaseContentsManager.postUpdateDb(parent.executor.manager, body, dbUpdatedListener, parent.executor))
                {
                    parent.executor.notifyResult(parent.listener, -7, null, "L04");
                }
            }
            else // バッチモードではない通常のモードでデータを更新する場合
            {
                if (!MGPurchaseContentsManager.postUpdateDbWithMode(parent.executor.manager, body, dbUpdatedListener, false, parent.executor, 0))
                {
                    parent.executor.notifyResult(parent.listener, -7, null, "L04");
                }
            }
        }
    }

    final MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2 parent;
    final int errorCode;
    final String message;
    final String body;

    MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1(MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2 parent, int errorCode, String message, String body)
    {
        this.parent = parent;
        this.errorCode = errorCode;
        this.message = message;
        this.body = body;
    }
}
