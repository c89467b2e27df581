/*
 * Cache operation that records a purchase date for one content ID in the in-memory item maps and
 * in the database. The first map is the full item list and the second the saved items, as the log
 * messages name them. Which map supplies the item depends on whether the cache reports saved
 * items. The date is set on that item and, if it is a different object, on its full-map entry.
 * Each is then written through MGDatabaseManager in its own transaction.
 */
package com.talbeza.android.sh_bleach.common;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.Map;

class MGContentsManager$5 implements OnlineContentsItemCache$CacheOperator {
    final Date                     purchasedDate;
    final String                   contentId;
    final MGContentsManager    manager;

    MGContentsManager$5(
    final MGContentsManager manager,
    final String contentId,
    final Date purchasedDate) {
        this.manager = manager;
        this.contentId = contentId;
        this.purchasedDate = purchasedDate;
    }

    @Override
    public final void operate(
    final Map<String, MGOnlineContentsListItem> map,
    final Map<String, MGOnlineContentsListItem> map2) {
        final MGOnlineContentsListItem mgOnlineContentsListItem;
        MGOnlineContentsListItem totalItem;
        // With no saved items, only the full map is consulted, and a missing entry is logged and
        // returns before anything changes.
        if (!MGContentsManager.onlineContentsCache.hasSavedItems()) {
            totalItem = map.get(this.contentId);
            if (totalItem == null) {
                Log.e("PUBLIS", "setContentPurchasedDate error end. read target item (mTotalOnlineContentsItemList) is nothing. cid=" + this.contentId);
                return;
            }
            mgOnlineContentsListItem = totalItem;
        } else {
            mgOnlineContentsListItem = map2.get(this.contentId);
            if (mgOnlineContentsListItem == null) {
                Log.e("PUBLIS", "setContentPurchasedDate error end. read target item (mSavedOnlineContentsItemList) is nothing. cid=" + this.contentId);
                return;
            }
            totalItem = map.get(this.contentId);
            if (totalItem == null) {
                // The saved item is added to the full map only while the map holds fewer than
                // 10000 entries or already has that key. Either way totalItem falls back to the
                // saved item, so the update below still runs.
                if (map.size() < 10000 || map.containsKey(mgOnlineContentsListItem.contentsId)) {
                    map.put(mgOnlineContentsListItem.contentsId, mgOnlineContentsListItem);
                }
                totalItem = mgOnlineContentsListItem;
            }
        }
        // The flag follows purchasedDate != null, so a null date both clears the flag and stores
        // null as the date.
        mgOnlineContentsListItem.setPurchaseFlag(this.purchasedDate != null);
        mgOnlineContentsListItem.setPurchasedDate(this.purchasedDate);
        // When both references are the same object, the update above already covers both maps.
        if (mgOnlineContentsListItem != totalItem) {
            totalItem.setPurchaseFlag(this.purchasedDate != null);
            totalItem.setPurchasedDate(this.purchasedDate);
        }
        try {
            // The alternate contents table is written only when the database already has this
            // content, while the main contents table write below runs regardless.
            if (this.manager.databaseManager.hasContents(this.contentId)) {
                final MGDatabaseManager databaseManager = this.manager.databaseManager;
                final MGOnlineContentsListItemForDBStore copyFrom = new MGOnlineContentsListItemForDBStore().copyFrom(totalItem);
                databaseManager.open();
                try {
                    final SQLiteDatabase db = databaseManager.helper.getWritableDatabase();
                    // A write commits only if setTransactionSuccessful is reached; otherwise
                    // endTransaction rolls it back. close always follows open.
                    db.beginTransaction();
                    try {
                        databaseManager.setContentsListItemWithSqlStatementMethod(db, databaseManager.getAlternateContentsTable(), copyFrom);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    databaseManager.close();
                }
            }
            final MGDatabaseManager databaseManager2 = this.manager.databaseManager;
            final MGOnlineContentsListItemForDBStore copyFrom2 = new MGOnlineContentsListItemForDBStore().copyFrom(mgOnlineContentsListItem);
            databaseManager2.open();
            try {
                final SQLiteDatabase db2 = databaseManager2.helper.getWritableDatabase();
                db2.beginTransaction();
                try {
                    databaseManager2.setContentsListItemWithSqlStatementMethod(db2, databaseManager2.getContentsTable(), copyFrom2);
                    db2.setTransactionSuccessful();
                } finally {
                    db2.endTransaction();
                }
            } finally {
                databaseManager2.close();
            }
        }
        catch (SQLException ex) {
            // An SQLException from either write is logged and swallowed, so the in-memory changes
            // above remain. A failure in the first write also skips the second.
            ex.printStackTrace();
            Log.e("PUBLIS", "MGContentsManager:setContentPurchasedDate error end. catch exception");
        }
    }
}
