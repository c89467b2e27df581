/*
 * After a successful database update for a by-cid request, calls setItemStatus(item, false, true)
 * on each requested content id that now has an online item.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

class MGPurchaseContentsManager$ListByCidExecutor$2$1$1$1 implements MGContentsManager$DownloadedListOperationRunner
{
    @Override
    public final int runOnDownloaded()
    {
        // Walks the original request list held by the JSON listener, not the filtered one, and
        // skips ids with no online item; it returns 0 in every case.
        for (String contentsId : (List<String>) parent.parent.parent.contentsIds)
        {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentsId);
            if (item != null)
            {
                parent.parent.parent.executor.manager.setItemStatus(item, false, true);
            }
        }

        return 0;
    }

    final MGPurchaseContentsManager$ListByCidExecutor$2$1$1 parent;

    MGPurchaseContentsManager$ListByCidExecutor$2$1$1$1(MGPurchaseContentsManager$ListByCidExecutor$2$1$1 parent)
    {
        this.parent = parent;
    }
}
