/*
 * Deletion task for a list of shelf contents that hands the purchase manager, the list and a
 * deleting message to ContentsDeleteTaskBase, and on finish refreshes the shelf and shows an alert
 * on failure.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.util.ContentsDeleteTaskBase;

import java.util.List;

class ShelfActivity$ContentsDeleteTask extends ContentsDeleteTaskBase {
    final ShelfActivity shelfActivity;


    public ShelfActivity$ContentsDeleteTask(ShelfActivity activity, List list) {
        super(activity, activity.purchaseManager, list, activity.getString(R.string.shelf_msg_main_shelf_book_deleting));
        this.shelfActivity = activity;
    }

    @Override
    protected final void onDeleteFinished(Boolean success) {
        // The shelf is regenerated whether or not deletion succeeded; success must be non-null,
        // since booleanValue on null throws a NullPointerException.
        super.onDeleteFinished(success);
        ShelfActivity.access$2700(this.shelfActivity, 0);
        this.shelfActivity.generateShelf(ShelfUtils.getCurrentShelfId());
        if(!success.booleanValue()) {
            MGDialogManager.showSingleButtonAlertDialogWithFlag(this.shelfActivity, this.shelfActivity.getString(R.string.shelf_msg_main_shelf_book_delete_fail), this.shelfActivity.getString(R.string.reader_ok), true, null);
        }

    }
}
