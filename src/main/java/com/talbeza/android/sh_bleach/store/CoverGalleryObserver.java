/*
 * Watches the purchase manager for contents list notifications. Once a list is done, it hides the
 * gallery and drops its adapter if the store is hidden; otherwise it reloads the covers.
 */
package com.talbeza.android.sh_bleach.store;

import android.view.View;

import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;

import java.util.Observable;
import java.util.Observer;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

class CoverGalleryObserver implements Observer {
    final CoverGalleryView galleryView;
    CoverGalleryObserver(CoverGalleryView coverGalleryView) {
        this.galleryView = coverGalleryView;
    }

    public void update(Observable observable, Object data) {
        // Precondition: every notification carries ObserverNotificationInfo as its data; any other
        // type throws ClassCastException here.
        ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo) data;
        if (observerNotificationInfo.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
            // A finished list always matches; a cancelled one matches only when the gallery's tag
            // is in the local configuration.
            boolean match = (this.galleryView.isStoreTagAvailable() && observerNotificationInfo.contentsListReceivedInfo.isCancelled)
                    || observerNotificationInfo.contentsListReceivedInfo.isFinished;
            if (match) {
                if (MGPurchaseContentsManager.isStoreHidden()) {
                    this.galleryView.setVisibility(View.GONE);
                    this.galleryView.clearAdapter();
                    return;
                }
                this.galleryView.loadContents();
            }
        }
    }
}
