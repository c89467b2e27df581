/*
 * Runs after the first pulled shelf's books were added during applyShelfJsonData. It clears the
 * changed-bookshelf marks and then adds purchased contents, handing the result of that second step
 * to the wrapped listener, which applyShelfJsonData sets to BookShelfSync$8.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$AddToBookshelvesResultListener;
import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils$Result;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

class BookShelfSync$9 
implements ShelfUtils$AddToBookshelvesResultListener {

    final BookShelfSync sync;
    final ShelfUtils$AddToBookshelvesResultListener defaultShelvesResultListener;

    BookShelfSync$9(BookShelfSync sync, ShelfUtils$AddToBookshelvesResultListener defaultShelvesResultListener) {
        this.sync = sync;
        this.defaultShelvesResultListener = defaultShelvesResultListener;
    }

    @Override
    public final void onResult(ShelfUtils$Result result) {
        // Clearing happens whatever the first step returned, and always before purchased contents
        // are added.
        sync.databaseManager.clearChangedBookshelves();
        MGPurchaseContentsManager manager = sync.purchaseContentsManager;
        ShelfUtils.addPurchasedToBookshelves(sync.databaseManager, defaultShelvesResultListener);
    }
}
