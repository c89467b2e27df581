package com.talbeza.android.sh_bleach.common;

import java.util.List;

/**
 * Copies the current contents list into itemList, so covers can be checked outside the list lock.
 */
class MGPurchaseContentsManager$4 implements MGContentsManager$ContentsListOperationRunner {
    final MGPurchaseContentsManager manager;
    final List<MGOnlineContentsListItem> itemList;

    MGPurchaseContentsManager$4(MGPurchaseContentsManager manager, List<MGOnlineContentsListItem> itemList) {
        this.manager = manager;
        this.itemList = itemList;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> list) {
        this.itemList.addAll(list);
        return 0;
    }
}
