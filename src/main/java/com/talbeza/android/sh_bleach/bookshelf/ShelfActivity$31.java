/*
 * Confirmation callback for a batch download of the held item list: on a positive answer it checks
 * the download size against free storage, picks a condition, and dispatches on it through the
 * ordinal table in ShelfActivity$41; cancel and a negative answer do nothing.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;
import com.talbeza.android.sh_bleach.common.MGFileManager;

import java.util.List;

class ShelfActivity$31 implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel {
    final ShelfActivity shelfActivity;
    final List items;

    ShelfActivity$31(ShelfActivity activity, List list) {
        this.shelfActivity = activity;
        this.items = list;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(boolean confirmed) {
        if(confirmed) {
            BookshelfBatchDownload download = this.shelfActivity.batchDownload;
            BookshelfBatchDownload$ConditionType type;
            // The summed size of the items decides whether space suffices; when it does not, the
            // remaining space splits the shortage into a plain and a fatal case, e.g. 50 MB free
            // gives NG_DISK_SPACE_SHORTAGE while 8 MB gives the fatal one.
            if(!MGFileManager.hasFreeSpace(BookshelfBatchDownload.calculateDownloadSize(this.items))) {
                // 10 MB or less left on the storage
                if(MGFileManager.getAvailableSpace() <= 10485760L) {
                    type = BookshelfBatchDownload$ConditionType.CONDITION_FATAL_NG_DISK_SPACE_TOO_SHORTAGE;
                } else {
                    type = BookshelfBatchDownload$ConditionType.CONDITION_NG_DISK_SPACE_SHORTAGE;
                }
            } else {
                type = BookshelfBatchDownload$ConditionType.CONDITION_OK;
            }

            type = type == BookshelfBatchDownload$ConditionType.CONDITION_OK?BookshelfBatchDownload$ConditionType.CONDITION_OK:type;
            // Cases 1, 2 and 3 are the table entries for all three conditions, so each of them
            // reaches access$700.
            switch(ShelfActivity$41.$SwitchMap$com$talbeza$android$sh_bleach$bookshelf$BookshelfBatchDownload$ConditionType[type.ordinal()]) {
                case 1:
                case 2:
                case 3:
                    ShelfActivity.access$700(this.shelfActivity);
                default:
            }
        }
    }
}
