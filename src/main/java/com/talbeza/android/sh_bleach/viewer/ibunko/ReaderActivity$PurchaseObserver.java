/*
 * Watches the activity's purchase manager and, on the first finished contents-list notice,
 * unregisters and posts a download-button refresh to the UI handler. Unfinished lists and other
 * notice types are ignored, and the observer stays registered.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$PurchaseObserver
    implements Observer
{

    final ReaderActivity activity;

    ReaderActivity$PurchaseObserver(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object obj)
    {
        // Any data other than an ObserverNotificationInfo throws ClassCastException here, before
        // the type is checked.
        ObserverNotificationInfo observernotificationinfo = (ObserverNotificationInfo)obj;
        // Only a completed contents list counts. It unregisters before posting, so the status
        // update runs once.
        if(observernotificationinfo.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER && observernotificationinfo.contentsListReceivedInfo.isFinished)
        {
            activity.purchaseManager5.deleteObserver(this);
            activity.uiHandler.post(new ReaderActivity$PurchaseObserver$1(this));
        }
    }
}
