/*
 * Observer on purchaseContentsManager that starts syncing once the first contents list has been
 * fetched. After that it unregisters itself and sets startUpDone, so later notifications do
 * nothing. It scans sync types in enum declaration order. The first type whose target is
 * Wi-Fi-only is started and the scan stops there, and each non-Wi-Fi-only target met before it is
 * passed to scheduleIfNeeded.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ContentsListReceivedInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

public class SyncManager$2
        implements Observer {

    final SyncManager manager;

    public SyncManager$2(SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Once start-up is done every notification is ignored.
        if (manager.startUpDone) {

        } else {
            ObserverNotificationInfo notificationInfo;
            notificationInfo = (ObserverNotificationInfo) data;
            if (notificationInfo.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                // Start-up ends only on a finished list with result code 0 or 3; any other
                // notification leaves the observer waiting for the next one.
                ObserverNotificationInfo$ContentsListReceivedInfo contentsListReceivedInfo = notificationInfo.contentsListReceivedInfo;
                // コンテンツリスト取得完了後に最初の同期をスケジュールする
                if (contentsListReceivedInfo.isFinished && contentsListReceivedInfo.resultCode != 7
                        && (contentsListReceivedInfo.resultCode == 0
                        || contentsListReceivedInfo.resultCode == 3)) {
                    manager.purchaseContentsManager.deleteObserver(this);
                    manager.startUpDone = true;
                    SyncConfig$SyncType types[];
                    int index;
                    int count;
                    count = (types = SyncConfig$SyncType.values()).length;
                    index = 0;
                    while (index < count) {
                        SyncConfig$SyncType syncType = types[index];
                        SyncTargetBase syncTaskObj;
                        syncTaskObj = SyncConfig.getTarget(syncType);
                        // Types that no registered target claims are skipped.
                        if (syncTaskObj != null) {
                            if (syncTaskObj.isWifiOnly()) {
                                // 最優先のものを１つだけ開始する
                                manager.requestStartSync(syncType);
                                // Returning here leaves every type after the first Wi-Fi-only one
                                // unscheduled.
                                return;
                            } else {
                                manager.scheduleIfNeeded(syncType);
                            }
                        }
                        index++;
                    }
                }
            }

        }
    }
}
