package com.talbeza.android.sh_bleach.common;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

/**
 * Applies an action to an item once its running download has stopped. prepare() starts watching
 * the download service; when the download of the item reports its end, the contents are deleted
 * and the action is applied. complete() stops watching, for example when the download could be
 * cancelled at once.
 */
class MGPurchaseContentsManager$InnerCancelDownloading implements Observer {
    final MGPurchaseContentsManager manager;
    final MGOnlineContentsListItem item;
    final MGPurchaseContentsManager$ACTION_TYPE actionType;
    final Context context;
    final boolean forceDownload;
    final MGTaskManager$ConnectionNotifyListener listener;
    final boolean wantLicense;
    final boolean wantLatest;
    final boolean wantQueue;
    private boolean finished = false;

    MGPurchaseContentsManager$InnerCancelDownloading(MGPurchaseContentsManager manager, MGOnlineContentsListItem item,
            MGPurchaseContentsManager$ACTION_TYPE actionType, Context context, boolean forceDownload,
            MGTaskManager$ConnectionNotifyListener listener, boolean wantLicense, boolean wantLatest,
            boolean wantQueue) {
        this.manager = manager;
        this.item = item;
        this.actionType = actionType;
        this.context = context;
        this.forceDownload = forceDownload;
        this.listener = listener;
        this.wantLicense = wantLicense;
        this.wantLatest = wantLatest;
        this.wantQueue = wantQueue;
    }

    static void prepare(MGPurchaseContentsManager$InnerCancelDownloading cancel) {
        cancel.manager.downloadManager.downloadServiceManager.addObserver(cancel);
    }

    static void complete(MGPurchaseContentsManager$InnerCancelDownloading cancel) {
        synchronized (cancel) {
            cancel.finished = true;
        }
        cancel.manager.downloadManager.downloadServiceManager.deleteObserver(cancel);
    }

    /** The cancel is over: the item is no longer being cancelled. */
    static void notifyFinished(MGPurchaseContentsManager$InnerCancelDownloading cancel) {
        cancel.item.setCancelling(false);
    }

    @Override
    public void update(Observable observable, Object data) {
        ObserverNotificationInfo info = (ObserverNotificationInfo) data;
        if (info.observerType != ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER
                || info.downloadingInfo.notifyType != ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED
                || !this.item.contentsId.equals(info.downloadingInfo.contentId)) {
            return;
        }
        synchronized (this) {
            if (this.finished) {
                return;
            }
        }
        complete(this);
        synchronized (this.manager) {
            this.manager.downloadManager.deleteContents(this.item.contentsId, true);
            notifyFinished(this);
            MGPurchaseContentsManager.runApplyAction(this.manager, this.actionType, this.item, this.forceDownload,
                    this.listener, this.wantLicense, this.wantLatest, this.wantQueue);
        }
    }
}
