/*
 * Adapts the user-depended item map to a contents-list operation: runOnList wraps the given list
 * in a write-transaction runner that resets purchases the map does not keep, and returns how many
 * items it changed.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;
import java.util.Map;

class MGPurchaseContentsManager$16$6 implements MGContentsManager$ContentsListOperationRunner {
    final MGPurchaseContentsManager$16 owner;
    /**
     * Keyed by contents id; the values are read as user-depended items holding a status.
     */
    final Map         items;
    // true の場合は更新したアイテムを itemMap に記録する
    final boolean     sync;
    final Map itemMap;

    MGPurchaseContentsManager$16$6(MGPurchaseContentsManager$16 owner, Map items, boolean sync, Map itemMap) {
        this.owner   = owner;
        this.items   = items;
        this.sync    = sync;
        this.itemMap = itemMap;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> contentsList) {
        return owner.manager.databaseManager2.runInTransaction(new MGPurchaseContentsManager$16$6$1(this, contentsList));
    }
}
