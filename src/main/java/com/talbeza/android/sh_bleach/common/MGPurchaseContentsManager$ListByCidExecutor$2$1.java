/*
 * Handles a by-cid list reply on the executor's handler thread. It checks for cancellation,
 * filters the ids again, reports a server error, or starts the database update with the reply
 * body.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Log;

class MGPurchaseContentsManager$ListByCidExecutor$2$1 implements Runnable
{
    @Override
    public void run()
    {
        // Cancellation is checked first, so a cancelled task never reaches the filter or the
        // update.
        if (parent.executor.isCancelled())
        {
            parent.executor.notifyResult(parent.listener, -7, "L04");
            return;
        }

        // The filter runs again against the current online items. Ids that gained an online item
        // while the request was in flight no longer block a success result.
        if (parent.executor.filterUndownloaded(parent.contentsIds).isEmpty())
        {
            // フィルタ後に対象のコンテンツIDが残っていない場合は、成功を返す
            parent.executor.notifyResult(parent.listener, 0, "000");
            return;
        }

        if (errorCode != 0)
        {
            Log.e("PUBLIS", "MGPurchaseContentsManager::requestContentsListByCid#OnGetContentsListConnection receive error response : " + errorCode);
            parent.executor.notifyResult(parent.listener, errorCode, message);
        }
        else
        {
            // The DB listener is only created on this path, so its success branch always reports
            // error code 0.
            MGPurchaseContentsManager$DbUpdatedListener dbUpdatedListener = new MGPurchaseContentsManager$ListByCidExecutor$2$1$1(this);
            if (parent.executor.useBatchMode) // バッチモードでデータを更新する場合
            {
                // A false return from either update call is reported to the caller as -7 with L04.
                if (!MGPurchaseContentsManager.postUpdateDb(parent.executor.manager, body, dbUpdatedListener, parent.executor))
                {
                    parent.executor.notifyResult(parent.listener, -7, "L04");
                }
            }
            else // バッチモードではない通常のモードでデータを更新する場合
            {
                if (!MGPurchaseContentsManager.postUpdateDbWithMode(parent.executor.manager, body, dbUpdatedListener, false, parent.executor, 0))
                {
                    parent.executor.notifyResult(parent.listener, -7, "L04");
                }
            }
        }
    }

    final MGPurchaseContentsManager$ListByCidExecutor$2 parent;
    final int errorCode;
    final String message;
    final String body;

    MGPurchaseContentsManager$ListByCidExecutor$2$1(MGPurchaseContentsManager$ListByCidExecutor$2 parent, int errorCode, String message, String body)
    {
        this.parent = parent;
        this.errorCode = errorCode;
        this.message = message;
        this.body = body;
    }
}
