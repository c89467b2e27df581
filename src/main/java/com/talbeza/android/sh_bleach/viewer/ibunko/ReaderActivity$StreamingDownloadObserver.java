/*
 * Forwards download notices for one book to the activity's UI handler through sendDownloadMessage.
 * Only DOWNLOADING_OBSERVER notices whose contentId equals the book's pass. Progress and
 * completion become message 7, a file start becomes 12, and a file finish becomes 11. A completion
 * with resultCode 0 unregisters the observer from downloadServiceManager, and a completion with
 * any other code leaves it registered.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$StreamingDownloadObserver implements Observer {
    final ReaderActivity activity;
    final BookInfo bookInfo;

    ReaderActivity$StreamingDownloadObserver(ReaderActivity activity, BookInfo bookInfo) {
        this.activity = activity;
        this.bookInfo = bookInfo;
    }

    @Override
    public void update(Observable observable, Object obj) {
        // The cast assumes every notice from the observed source is an ObserverNotificationInfo.
        ObserverNotificationInfo observernotificationinfo = (ObserverNotificationInfo)obj;
        if(observernotificationinfo.observerType == ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER) {
            ObserverNotificationInfo$DownloadingInfo$NotifyType notifytype = observernotificationinfo.downloadingInfo.notifyType;
            String s = bookInfo.contentId;
            // equals is called on the notice's id, so a notice with a null contentId throws here.
            if(observernotificationinfo.downloadingInfo.contentId.equals(s)) {
                switch(notifytype) {
                case DOWNLOADINGINFO_DOWNLOADING:
                    activity.sendDownloadMessage(7, observernotificationinfo.downloadingInfo);
                    break;

                case DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE:
                    activity.sendDownloadMessage(11, observernotificationinfo.downloadingInfo);
                    break;

                // Completion also uses message 7, where a DOWNLOADED notice fills the bar unless
                // resultCode is -11.
                case DOWNLOADINGINFO_DOWNLOADED:
                    activity.sendDownloadMessage(7, observernotificationinfo.downloadingInfo);
                    if(observernotificationinfo.downloadingInfo.resultCode == 0) {
                        activity.downloadServiceManager.deleteObserver(this);
                    }
                    break;

                case DOWNLOADINGINFO_DOWNLOAD_START_FILE:
                    activity.sendDownloadMessage(12, observernotificationinfo.downloadingInfo);
                    break;

                default:
                    // Any other notify type is logged and dropped, and no message is sent.
                    Log.e("PUBLIS", "ReaderActivity:error unknown notifyType" + notifytype);
                    break;
                }
            }
        }
    }
}
