/*
 * Waits for a contents list to arrive without error, then reloads the layer view at the current
 * page.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class MgvGLSurfaceView$LinkDataObserver implements Observer {
  final MgvGLSurfaceView surfaceView;
  
  MgvGLSurfaceView$LinkDataObserver(MgvGLSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }
  
  @Override
  public void update(Observable observable, Object data) {
    ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo)data;
    // Other notification types, and list results flagged as errors, are ignored, and the observer
    // stays registered.
    if (observerNotificationInfo.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER && !observerNotificationInfo.contentsListReceivedInfo.isError) {
      // The observer removes itself before loading, so the reload happens only on the first
      // successful list.
      this.surfaceView.viewerActivity.notificationObservable.deleteObserver(this);
      this.surfaceView.viewerActivity.viewManager.getLayerView().load(com.talbeza.android.sh_bleach.common.MGNativeManager.getCurrentPage());
    } 
  }
}
