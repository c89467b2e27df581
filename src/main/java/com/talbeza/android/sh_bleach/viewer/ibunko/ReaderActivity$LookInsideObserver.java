/*
 * One-shot observer registered with purchaseManager5. On the first contents-list-received notice
 * it unregisters itself and posts a task to uiHandler that sets up the download button. Other
 * notice types are ignored and leave it registered.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$LookInsideObserver
    implements Observer
{

    final ReaderActivity activity;

    ReaderActivity$LookInsideObserver(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object obj)
    {
        if(((ObserverNotificationInfo)obj).observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER)
        {
            // Removing itself first means later contents lists do not set up the button again.
            activity.purchaseManager5.deleteObserver(this);
            activity.uiHandler.post(new ReaderActivity$LookInsideObserver$1(this));
        }
    }
}
