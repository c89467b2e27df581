/*
 * Watches the activity's purchase manager for contents-list notices and, when a finished list
 * arrives, unregisters itself and posts a runnable to the UI handler that hides the license
 * progress view. Unfinished lists and other notice types are ignored, and the observer stays
 * registered.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$LicenseObserver
    implements Observer
{

    final ReaderActivity activity;

    ReaderActivity$LicenseObserver(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object obj)
    {
        // Any data other than an ObserverNotificationInfo throws ClassCastException here, before
        // the type is checked.
        ObserverNotificationInfo observernotificationinfo = (ObserverNotificationInfo)obj;
        // Partial contents lists are ignored. It unregisters before posting, so the loading view
        // is hidden only once.
        if(observernotificationinfo.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER && observernotificationinfo.contentsListReceivedInfo.isFinished)
        {
            activity.purchaseManager5.deleteObserver(this);
            activity.uiHandler.post(new ReaderActivity$LicenseObserver$1(this));
        }
    }
}
