/*
 * Handles the answer to a two-button alert. A positive result starts
 * ShelfActivity$ContentsDeleteTask with the current shelf's selected ids, while a negative result
 * or a cancel does nothing.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

import java.util.ArrayList;

class ShelfActivity$28 implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel {
    final ShelfActivity shelfActivity;

    ShelfActivity$28(ShelfActivity shelfActivity) {
        this.shelfActivity = shelfActivity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(boolean z) {
        if (z) {
            ArrayList<String> arrayList = this.shelfActivity.currentShelf.bookInfos.selectedIds;
            new ShelfActivity$ContentsDeleteTask(this.shelfActivity, arrayList).execute(new Void[]{null});
        }
    }
}
