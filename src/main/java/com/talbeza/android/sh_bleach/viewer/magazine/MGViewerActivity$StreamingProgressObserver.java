package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

/**
 * Streaming: a download notice or a status change of this content tells the waiting page loaders
 * (the surface view's StreamingDataSetObserver, the page switcher) that more files may be there.
 */
class MGViewerActivity$StreamingProgressObserver implements Observer {
    final MGViewerActivity activity;

    MGViewerActivity$StreamingProgressObserver(MGViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof ObserverNotificationInfo)) {
            return;
        }
        ObserverNotificationInfo info = (ObserverNotificationInfo) data;
        String id = null;
        if (info.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER && info.downloadingInfo != null) {
            id = info.downloadingInfo.contentId;
        } else if (info.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER
                && info.contentsStatusInfo != null) {
            id = info.contentsStatusInfo.contentId;
        }
        if (id != null && id.equals(activity.contentId)) {
            activity.streamingObserver.notifyChanged();
        }
    }
}
