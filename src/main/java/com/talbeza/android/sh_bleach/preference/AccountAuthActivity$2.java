/*
 * Observer that holds the account screen back until syncs, downloads and pending purchase info are
 * done. Notifications from the sync, purchase and download service managers only schedule a status
 * check one second later. That check runs the delayed runnable, which either reschedules or calls
 * finishObserving to detach and post the scene build. Both runnables go through the activity's
 * handler.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.sync.SyncNotifyData;

import java.util.Observable;
import java.util.Observer;

class AccountAuthActivity$2 implements Observer {
    final AccountAuthActivity activity;
    final Runnable refreshRunnable;
    private final Runnable delayedRefreshRunnable;

    AccountAuthActivity$2(AccountAuthActivity accountAuthActivity) {
        this.activity = accountAuthActivity;
        this.refreshRunnable = new AccountAuthActivity$2$1(this);
        this.delayedRefreshRunnable = new AccountAuthActivity$2$2(this);
    }

    /**
     * Removing before posting keeps at most one check pending, and each call restarts the
     * one-second delay, so a burst of notifications gives one check a second after the last.
     */
    final void scheduleRefresh() {
        this.activity.handler.removeCallbacks(this.delayedRefreshRunnable);
        this.activity.handler.postDelayed(this.delayedRefreshRunnable, 1000);
    }

    /**
     * Detaches from all three managers first, so no later notification restarts the loop, then
     * replaces any pending scene-build post with a single new one.
     */
    static void finishObserving(AccountAuthActivity$2 observer) {
        AccountAuthActivity.removeObservers(observer.activity, observer);
        observer.activity.handler.removeCallbacks(observer.refreshRunnable);
        observer.activity.handler.post(observer.refreshRunnable);
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Sync data, null and any unrelated object schedule a check. A contents-list notice counts
        // only when finished, and a downloading notice only when its type is downloaded.
        if (obj instanceof SyncNotifyData) {
            scheduleRefresh();
        } else if (!(obj instanceof ObserverNotificationInfo) || ((ObserverNotificationInfo) obj).observerType != ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
            if ((obj instanceof ObserverNotificationInfo) && ((ObserverNotificationInfo) obj).observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
                if (((ObserverNotificationInfo) obj).downloadingInfo.notifyType == ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                    scheduleRefresh();
                }
            } else {
                scheduleRefresh();
            }
        } else if (((ObserverNotificationInfo) obj).contentsListReceivedInfo.isFinished) {
            scheduleRefresh();
        }
    }
}
