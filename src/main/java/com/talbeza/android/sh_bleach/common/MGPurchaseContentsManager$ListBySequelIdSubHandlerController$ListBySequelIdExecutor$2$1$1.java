/*
 * Maps the outcome of the sequel request's database update to the result sent to the listener.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;

class MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1$1 implements MGPurchaseContentsManager$DbUpdatedListener
{
    @Override
    public final void onDbUpdated(MGContentsManager$UpdateDbResult result, ArrayList<String> ids)
    {
        switch (result)
        {
            // This listener is only built when the server code was 0, so success reports 0 with
            // the ids from the update. With refreshLibrary set, a status refresh for those ids is
            // requested first.
            case RESULT_OK:
                if (parent.parent.executor.refreshLibrary)
                {
                    parent.parent.executor.manager.runOnDownloadedList(new MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1$1$1(this, ids));
                }
                parent.parent.executor.notifyResult(parent.parent.listener, parent.errorCode, ids, parent.message);
                break;

            // A cancel gives -7 with L04 and any other result gives -1 with L08; both pass null
            // ids, so the listener must accept null.
            case RESULT_CANCEL: {
                parent.parent.executor.notifyResult(parent.parent.listener, -7, null, "L04");
                break;
            }

            default:
                parent.parent.executor.notifyResult(parent.parent.listener, -1, null, "L08");
                break;
        }
    }

    final MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1 parent;

    MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1$1(MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1 parent)
    {
        this.parent = parent;
    }
}
