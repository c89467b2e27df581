/*
 * Delayed task posted by ShelfActivity$26. It asks the application-wide SyncManager, taken from
 * PBApplication rather than from the activity, to start a MAIN_SHELF sync.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;

class ShelfActivity$26$1 implements Runnable {
    final ShelfActivity$26 action;

    ShelfActivity$26$1(ShelfActivity$26 action) {
        this.action = action;
    }

    @Override
    public void run() {
        ((PBApplication) this.action.shelfActivity.getApplication()).getSyncManager().requestStartSync(SyncConfig$SyncType.MAIN_SHELF);
    }
}
