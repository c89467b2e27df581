/*
 * After a successful database update for a sequel request, calls setItemStatus(item, false, true)
 * on each id from the update result that has an online item.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;

class MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1$1$1 implements MGContentsManager$DownloadedListOperationRunner
{
    @Override
    public final int runOnDownloaded()
    {
        // The ids come from onDbUpdated, not from the request, which names only a sequel id. Ids
        // without an online item are skipped, and 0 is returned in every case.
        for (String contentsId : (ArrayList<String>) ids)
        {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentsId);
            if (item != null)
            {
                parent.parent.parent.executor.manager.setItemStatus(item, false, true);
            }
        }

        return 0;
    }

    final MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1$1 parent;
    final ArrayList ids;

    MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1$1$1(MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2$1$1 parent, ArrayList ids)
    {
        this.parent = parent;
        this.ids = ids;
    }
}
