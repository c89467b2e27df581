/*
 * Observer that waits for a contents-list notification and then shows the handler's end function.
 * It acts only on a CONTENTS_LIST_RECEIVED_OBSERVER notification whose isError is false; it
 * ignores all others and stays registered.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class MgvGLSurfaceView$GLHandler$2 implements Observer {
  final MgvGLSurfaceView$GLHandler glHandler;
  
  MgvGLSurfaceView$GLHandler$2(MgvGLSurfaceView$GLHandler paramGLHandler) {
    this.glHandler = paramGLHandler;
  }
  
  @Override
  public void update(Observable paramObservable, Object paramObject) {
    ObserverNotificationInfo observerNotificationInfo = (ObserverNotificationInfo)paramObject;
    if (observerNotificationInfo.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER && !observerNotificationInfo.contentsListReceivedInfo.isError) {
      // It unregisters itself before posting, so a later successful list cannot show the end
      // function a second time.
      this.glHandler.surfaceView.viewerActivity.notificationObservable.deleteObserver(this);
      // The call is posted to the surface view's handler, and it reads endFunctionTarget and
      // endFunctionOption only when the runnable runs.
      this.glHandler.surfaceView.handler.post(new Runnable() {
            @Override
            public void run() {
              glHandler.surfaceView.handler.showEndFunction(glHandler.endFunctionTarget, glHandler.endFunctionOption);
            }
          });
    } 
  }
}
