/*
 * Runs inside a database write transaction and resets to unpurchased those cached contents items
 * in the given list that the user-depended map does not keep. Each change is written through
 * updatePurchaseStatus and counted. The count decides whether the transaction is marked
 * successful, and it is returned to the caller.
 */
package com.talbeza.android.sh_bleach.common;

import android.database.sqlite.SQLiteDatabase;

import com.talbeza.android.sh_bleach.common.util.UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem;

import java.util.List;

class MGPurchaseContentsManager$16$6$1 implements MGDatabaseManager$WriteTransactinableRunner {
    final MGPurchaseContentsManager$16$6 owner;
    final List      items;

    MGPurchaseContentsManager$16$6$1(MGPurchaseContentsManager$16$6 owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final int writeContentsToDb(SQLiteDatabase db) {
        MGOnlineContentsListItem        item;
        UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem userContentsDependedItem;
        int                             updateCount = 0;

        for (MGOnlineContentsListItem listItem : (List<MGOnlineContentsListItem>) this.items) {
            item = MGContentsManager.onlineContentsCache.getItem(listItem.contentsId);

            // Items not in the cache are skipped. An item without a parent id goes on only when
            // the map lacks its id, while an item with a parent id always goes on to the depended
            // status check.
            if (item != null && (!owner.items.containsKey(item.contentsId) || item.hasParentId())) {
                if (item.hasParentId()) {
                    userContentsDependedItem = (UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem)owner.items.get(item.contentsId);

                    // A depended item whose entry exists and fails the isDependedStatusInvalid check on its
                    // status is skipped.
                    if (userContentsDependedItem != null && !MGPurchaseContentsManager.isDependedStatusInvalid(userContentsDependedItem.status)) {
                        continue;
                    }
                }
                
                // Only items that still carry purchase state are touched, so items that are
                // already unpurchased add nothing to updateCount.
                if (item.purchaseFlag || item.purchaseInfo != null) {
                    // 購入関連のパラメータを未購入の状態に戻す
                    item.purchaseFlag  = false;
                    item.purchaseInfo  = null;
                    item.setParentId("PARENT_ID_NONE");
                    item.setContentsStatus(ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED);
                    item.purchaseFlag = false;
                    item.rightFlag  = false;

                    // Passes the transaction's db handle, so this write joins the same transaction
                    // as the other writes in this loop.
                    owner.owner.manager.databaseManager2.updatePurchaseStatus(db, item.contentsId, item.isPurchaseFlag(), item.getPurchaseDate(), item.getSortCode(), item.getStatusCode(), item.getParentId(), false, item.rightFlag);

                    updateCount++;

                    // itemMap gathers the reset items only for a sync run; otherwise they are
                    // changed in memory and in the database but not reported.
                    if (owner.sync) {
                        owner.itemMap.put(item.contentsId, item);
                    }
                }
            }
        }

        if (updateCount > 0) {
            // 更新対象がある場合のみコミットする
            db.setTransactionSuccessful();
        }

        return updateCount;
    }
}
