/*
 * Drives the shelf's reaction to sync notifications: a successful start shows a toast and a SYNC
 * progress indicator, and the end picks a message, closes that progress, and either takes the
 * failure path or refreshes the shelf. messageId holds the toast to show, with -1 meaning none.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData$Result;

import java.util.Observable;
import java.util.Observer;

class ShelfActivity$34 implements Observer {
    final ShelfActivity shelfActivity;


    ShelfActivity$34(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public void update(Observable observable, Object data) {
        int messageId = R.string.shelf_sync_msg_success;
        SyncNotifyData notifyData = (SyncNotifyData)data;
        switch(notifyData.state) {
            case SYNC_START:
                // A start that is not RESULT_OK shows nothing and sets no progress.
                if(notifyData.result == SyncNotifyData$Result.RESULT_OK) {
                    Toast.makeText(this.shelfActivity, R.string.shelf_sync_msg_start, Toast.LENGTH_SHORT).show();
                    ShelfActivity.access$3000(this.shelfActivity, ShelfActivity$ProgressType.SYNC);
                }
                break;
            case SYNC_END:
                SyncNotifyData$Result result = notifyData.result;
                // Outside debuggable builds the three specific failure messages become -1, so
                // those endings stay silent; the default case shows the generic failure message in
                // every build, and RESULT_OK keeps the success message.
                switch(result) {
                    case RESULT_NG_ALREDY_STATED:
                        messageId = R.string.shelf_sync_msg_already_started;
                        if(!this.shelfActivity.debuggable) {
                            messageId = -1;
                        }
                        break;
                    case RESULT_NG_BADCONDITION:
                        messageId = R.string.shelf_sync_msg_cannot_start;
                        if(!this.shelfActivity.debuggable) {
                            messageId = -1;
                        }
                        break;
                    case RESULT_OK:
                        break;
                    case RESULT_OK_NOUPDATE:
                        // The no-update message shows only when no cover loading or reload is
                        // pending; otherwise the success message set at the start remains.
                        if(!this.shelfActivity.coverLoading && !this.shelfActivity.reloadPending) {
                            messageId = R.string.shelf_sync_msg_noupdate;
                        }
                        break;
                    case RESULT_NG_WITH_NETWORK:
                        messageId = R.string.shelf_sync_msg_ng_network;
                        if(!this.shelfActivity.debuggable) {
                            messageId = -1;
                        }
                        break;
                    default:
                        messageId = R.string.shelf_sync_msg_ng;
                        break;
                }

                ShelfActivity.access$3400(this.shelfActivity, ShelfActivity$ProgressType.SYNC);
                // The failure path runs for any result but RESULT_OK while neither flag is set; a
                // RESULT_OK_NOUPDATE ending with coverLoading true, for example, takes the refresh
                // branch instead and toasts success.
                if(result != SyncNotifyData$Result.RESULT_OK && !this.shelfActivity.coverLoading && !this.shelfActivity.reloadPending) {
                    ShelfActivity.access$1900(this.shelfActivity);
                } else {
                    // Scrolling is stopped around the adapter refresh and resumed before the
                    // follow-up calls; coverLoading is cleared only on this branch.
                    this.shelfActivity.stopScrolling();
                    if(this.shelfActivity.reloadPending) {
                        // Only the visible view's adapter is
                        // refreshed; if neither is visible, neither is.
                        if(this.shelfActivity.gridView.getVisibility() == View.VISIBLE) {
                            this.shelfActivity.gridAdapter.notifyDataSetChanged();
                        } else if(this.shelfActivity.listView.getVisibility() == View.VISIBLE) {
                            this.shelfActivity.listAdapter.notifyDataSetChanged();
                        }
                    }

                    this.shelfActivity.resumeScrolling();
                    ShelfActivity.access$4200(this.shelfActivity);
                    this.shelfActivity.coverLoading = false;
                    ShelfActivity.access$1800(this.shelfActivity);
                }

                if(messageId != -1) {
                    Toast.makeText(this.shelfActivity, messageId, Toast.LENGTH_SHORT).show();
                }
                break;
            // States other than start and end are ignored.
            default:
                break;
        }

    }
}
