/*
 * Turns the outcome of the database update for a by-cid request into the result sent to the
 * caller's listener.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;

class MGPurchaseContentsManager$ListByCidExecutor$2$1$1 implements MGPurchaseContentsManager$DbUpdatedListener
{
    @Override
    public final void onDbUpdated(MGContentsManager$UpdateDbResult result, ArrayList<String> contentsIds)
    {
        switch (result)
        {
            // This listener is only built when the server code was 0, so success reports 0 with
            // the server message. With refreshLibrary set, the status refresh is requested before
            // that notice.
            case RESULT_OK:
                if (parent.parent.executor.refreshLibrary)
                {
                    parent.parent.executor.manager.runOnDownloadedList(new MGPurchaseContentsManager$ListByCidExecutor$2$1$1$1(this));
                }
                parent.parent.executor.notifyResult(parent.parent.listener, parent.errorCode, parent.message);
                break;

            // A cancelled update becomes -7 with L04, the same pair this executor uses for every
            // cancellation.
            case RESULT_CANCEL: {
                parent.parent.executor.notifyResult(parent.parent.listener, -7, "L04");
                break;
            }

            // Any other update result is reported as -1 with L08.
            default:
                parent.parent.executor.notifyResult(parent.parent.listener, -1, "L08");
                break;
        }
    }

    final MGPurchaseContentsManager$ListByCidExecutor$2$1 parent;

    MGPurchaseContentsManager$ListByCidExecutor$2$1$1(MGPurchaseContentsManager$ListByCidExecutor$2$1 parent)
    {
        this.parent = parent;
    }
}
