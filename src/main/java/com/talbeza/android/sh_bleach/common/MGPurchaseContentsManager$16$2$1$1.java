/*
 * Reconciles stored subscription records and purchase status with the user's dependency map inside
 * a database transaction. Stored subscription rows whose product ID is absent from the map are
 * deleted first. Then each map entry whose item is in the online cache may get its subscription
 * dates saved. Unless it is expired or unchanged, it is also marked updated, copied, written back
 * and counted. The transaction is marked successful only when something changed, and the return
 * value is the update count or -1.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.util.UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MGPurchaseContentsManager$16$2$1$1 implements MGDatabaseManager$WriteTransactinableRunner {
    final MGPurchaseContentsManager$16$2$1 parent;

    MGPurchaseContentsManager$16$2$1$1(MGPurchaseContentsManager$16$2$1 parent) {
        this.parent = parent;
    }

    @Override
    public final int writeContentsToDb(SQLiteDatabase db) {
        boolean subscriptionUpdated = false;

        // 依存リストに含まれないサブスクリプションの購入情報を削除する
        Map infoList = new HashMap<>();
        for (PurchasedSubscriptionInfo info : this.parent.outer.owner.manager.databaseManager2.getPurchasedSubscriptionInfo()) {
            infoList.put(info.productId, info);
            // Because of the && order, the delete runs only for IDs missing from the map; a
            // successful delete counts as a subscription change.
            if(!this.parent.sourceItems.containsKey(info.productId)
                    && MGDatabaseManager.deletePurchasedSubscriptionInfo(db, info.productId)) {
                subscriptionUpdated = true;
            }
        }

        int updateCount = 0;
        for (String contentsId : (Set<String>) this.parent.sourceItems.keySet()) {
            UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem item =
                    (UserContentsJsonTools$UserContentsDependedListParser$UserContentsDependedItem) this.parent.sourceItems.get(contentsId);
            if(item == null) {
                // A null entry ends the whole pass with -1 before the success mark can be set.
                return -1;
            }

            MGOnlineContentsListItem listItem = MGContentsManager.onlineContentsCache.getTotalItem(item.contentsId);
            if(listItem != null) {
                // Subscription dates are saved only for auto-renewable items that carry both a
                // start date and an end date.
                if(listItem.isAutoRenewable() && item.startDate != null && item.endDate != null) {
                    MGDatabaseManager databaseManager = this.parent.outer.owner.manager.databaseManager2;
                    PurchasedSubscriptionInfo info = new PurchasedSubscriptionInfo(listItem.contentsId, item.startDate, item.endDate);
                    boolean saved;
                    if(db == null) {
                        Log.e("PUBLIS", "MGDatabaseManager#setPurchasedSubscriptionInfo() Bad condition");
                        saved = false;
                    } else {
                        Date startDate = info.startDate;
                        Date expireDate = info.endDate;
                        ContentValues values = new ContentValues();
                        values.put("CID", info.productId);
                        values.put("START_DATE", startDate != null ? databaseManager.dateFormat.format(startDate) : null);
                        values.put("EXPIRE_DATE", expireDate != null ? databaseManager.dateFormat.format(expireDate) : null);
                        // replace inserts or overwrites the row and returns -1 on error, which is
                        // the only failure checked here; a null date is stored as a null column
                        // value.
                        saved = (int) db.replace("PURCHASED_SUBSCRIPTION_INFO", null, values) != -1;
                    }
                    if(saved) {
                        subscriptionUpdated = true;
                    }
                }

                // && binds tighter than ||, so the item is skipped when it is auto-renewable and
                // isExpired accepts its end date, or when it was already updated with the same
                // purchase date, version and revision.
                if((listItem.isAutoRenewable() && MGPurchaseContentsManager.isExpired(item.endDate))
                        || listItem.contentsUpdated && listItem.getPurchaseDate() != null &&
                        listItem.getPurchaseDate().equals(item.purchaseDate) &&
                        listItem.getVersionString().equals(item.versionString) &&
                        listItem.revision == item.revision) {
                    continue;
                }

                listItem.contentsUpdated = true;
                // With skipCover set, the existing cover size and path are kept.
                if(!item.skipCover) {
                    listItem.coverSize = item.coverSize;
                    listItem.coverPath = item.coverPath == null ? null : item.coverPath.toCharArray();
                }

                listItem.setPurchasedDate(item.purchaseDate);
                listItem.setVersion(item.versionString);
                listItem.revision = item.revision;
                listItem.skipCover = item.skipCover;
                this.parent.outer.owner.manager.databaseManager2.updatePurchaseStatus(db, listItem.contentsId,
                        true, item.purchaseDate, listItem.getSortCode(), listItem.getStatusCode(),
                        item.parentId, false, false);
                ++updateCount;
                // Updated items are collected for the UI refresh only when notifyUi is set.
                if(this.parent.outer.notifyUi) {
                    this.parent.resultItems.put(listItem.contentsId, listItem);
                }
            }
        }

        // setTransactionSuccessful lets the transaction commit its work when it ends; if nothing
        // changed, the transaction is not marked.
        if(updateCount > 0 || subscriptionUpdated) {
            db.setTransactionSuccessful();
        }

        return updateCount;
    }
}
