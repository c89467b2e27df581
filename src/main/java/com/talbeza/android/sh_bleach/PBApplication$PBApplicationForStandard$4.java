/*
 * Adds contents to the bookshelf database when the purchase-contents manager or the
 * download-service manager reports progress. A finished download with result code 0, or a status
 * change to progressive downloading or to purchased-and-downloaded, adds that one content id. A
 * finished, successful contents-list reception adds all purchased items, but only while neither a
 * CONTENT nor a MAIN_SHELF sync runs. It reads the standard delegate's databaseManager and
 * syncManager fields, so it is registered only after onInitialize has set them.
 */
package com.talbeza.android.sh_bleach;

import com.talbeza.android.sh_bleach.bookshelf.ShelfUtils;
import com.talbeza.android.sh_bleach.common.ContentsListStatus;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;

import java.util.Observable;
import java.util.Observer;

class PBApplication$PBApplicationForStandard$4
    implements Observer {

    PBApplication$PBApplicationForStandard standard;

    PBApplication$PBApplicationForStandard$4(PBApplication$PBApplicationForStandard standard) {
        this.standard = standard;
    }

    public void update(Observable observable, Object data) {
        // The cast assumes every notice from the observed managers is an ObserverNotificationInfo;
        // any other object throws ClassCastException.
        ObserverNotificationInfo notify = (ObserverNotificationInfo)data;
        if (notify.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
            ObserverNotificationInfo$DownloadingInfo info = notify.downloadingInfo;
            // A downloading notice without downloadingInfo is ignored.
            if (info != null) {
                String contentsId = info.contentId;
                switch (info.notifyType) {
                case DOWNLOADINGINFO_DOWNLOADED:
                    // A non-zero result code leaves the shelf untouched.
                    if (info.resultCode == 0) {
                        ShelfUtils.addToBookshelf(contentsId, this.standard.databaseManager);
                    }
                    break;
                default:
                    break;
                }
            }
        } else if (notify.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER) {
            // コンテンツ 1 件のステータスが変化した場合
            if (notify.contentsStatusInfo.status == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                // IN_PROGRESS状態になった場合は本棚に登録する
                ShelfUtils.addToBookshelf(notify.contentsStatusInfo.contentId, this.standard.databaseManager);
            } else if (notify.contentsStatusInfo.status == ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED) {
                // ダウンロード完了状態になった場合は本棚に登録する
                ShelfUtils.addToBookshelf(notify.contentsStatusInfo.contentId, this.standard.databaseManager);
            }
        } else if (notify.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
            // While either sync type runs the bulk add is left out here; the sync observer in $5
            // does the same add on a successful non-start sync notice.
            if (!(this.standard.syncManager.isRunning(SyncConfig$SyncType.CONTENT))
                && !(this.standard.syncManager.isRunning(SyncConfig$SyncType.MAIN_SHELF))) {
                if (notify.contentsListReceivedInfo.isFinished && (notify.contentsListReceivedInfo.resultCode == 0)) {
                    ShelfUtils.addPurchasedToBookshelves(this.standard.databaseManager, null);
                }
            }
        }
    }
}
