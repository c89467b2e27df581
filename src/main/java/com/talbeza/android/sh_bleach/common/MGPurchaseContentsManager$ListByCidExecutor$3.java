/*
 * Fills filteredIds with the ids worth fetching, during a runOnContentsList operation.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;

class MGPurchaseContentsManager$ListByCidExecutor$3 implements MGContentsManager$ContentsListOperationRunner
{
    @Override
    public final int runOnList(List<MGOnlineContentsListItem> contentsList)
    {
        for (String cid : (List<String>) ids)
        {
            // Keeps every id when includeDownloaded is set, otherwise only ids with no online
            // item; order and duplicates are kept. Example: ids [a, b] with an online item for a
            // gives [b].
            if (executor.includeDownloaded || MGContentsManager.getOnlineItem(cid) == null)
            {
                filteredIds.add(cid);
            }
        }
        return 0;
    }

    final MGPurchaseContentsManager$ListByCidExecutor executor;
    final List ids;
    final List filteredIds;

    MGPurchaseContentsManager$ListByCidExecutor$3(MGPurchaseContentsManager$ListByCidExecutor executor, List ids, List filteredIds)
    {
        this.executor = executor;
        this.ids = ids;
        this.filteredIds = filteredIds;
    }
}
