/*
 * Delayed task posted by ShelfActivity$25. It asks the application-wide SyncManager, taken from
 * PBApplication rather than from the activity, to start a CONTENT sync.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;

class ShelfActivity$25$1 implements Runnable {
    final ShelfActivity$25 action;

    ShelfActivity$25$1(ShelfActivity$25 action) {
        this.action = action;
    }

    @Override
    public void run() {
        ((PBApplication) this.action.shelfActivity.getApplication()).getSyncManager().requestStartSync(SyncConfig$SyncType.CONTENT);
    }
}
