/*
 * Debug menu action that flips the stored BOOK_SHELF_SYNC_INTERVAL between 10 and 300 and saves
 * it. It shows the new value, schedules a CONTENT sync delayed by that same number and requests a
 * regenerate.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;

class ShelfActivity$27 implements MenuData$OnActionListener {
    final ShelfActivity shelfActivity;

    ShelfActivity$27(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final boolean perform() {
        String preference = this.shelfActivity.databaseManager.getPreference("BOOK_SHELF_SYNC_INTERVAL");
        // Toggle the sync interval between 10 and 300 seconds
        String str = (preference == null || preference.equals(Integer.toString(300))) ? Integer.toString(10) : Integer.toString(300);
        this.shelfActivity.databaseManager.setPreference("BOOK_SHELF_SYNC_INTERVAL", str);
        Toast.makeText(this.shelfActivity, str + "秒に切り替えました", Toast.LENGTH_SHORT).show();
        this.shelfActivity.syncManager.requestStartSyncDelayed(SyncConfig$SyncType.CONTENT, Integer.parseInt(str));
        ShelfState.requestRegenerate(false);
        // Returns false, unlike the other menu actions in this class set.
        return false;
    }
}
