/*
 * Watches contents status notifications so the reader can act when the open book becomes purchased
 * and downloaded. Other notification types are ignored. A missing BookInfo unregisters the
 * observer. A matching status for the current content, with no download still requested for it,
 * also unregisters it and then posts ReaderActivity$ContentsObserver$1 to the UI handler.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.common.ContentsListStatus;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ContentsStatusInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$ContentsObserver
    implements Observer
{

    final ReaderActivity activity;

    ReaderActivity$ContentsObserver(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object obj)
    {
        // The cast expects every notification to be an ObserverNotificationInfo; any other object
        // throws ClassCastException.
        ObserverNotificationInfo observernotificationinfo = (ObserverNotificationInfo)obj;
        if(observernotificationinfo.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER)
        {
            BookInfo bookinfo = (BookInfo)Config.getInstance().getObject("BookInfo", (Object) null);
            if(bookinfo == null)
            {
                Log.e("PUBLIS", "ReaderActivity:mContentsStatusObserver#update() bookInfo is null");
                // Without BookInfo no content can ever match, so the observer stops listening.
                observable.deleteObserver(this);
            } else
            {
                ObserverNotificationInfo$ContentsStatusInfo contentsstatusinfo = observernotificationinfo.contentsStatusInfo;
                // All three must hold: same content id, PURCHASED_AND_DOWNLOADED status, and no
                // pending download request for that content.
                if(contentsstatusinfo.contentId.equals(bookinfo.contentId) && contentsstatusinfo.status == ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED
                        && !activity.downloadManager.isRequested(bookinfo.contentId))
                {
                    // Unregistering before posting means the UI task is queued once, even if more
                    // matching notifications follow.
                    observable.deleteObserver(this);
                    activity.uiHandler.post(new ReaderActivity$ContentsObserver$1(this));
                }
            }
        }
    }
}
