/*
 * Two-button dialog listener for a phone prompt. Confirming starts an ACTION_DIAL activity with
 * dialUri. Declining or cancelling calls resetPageAndRender, and access$1000 follows in both
 * cases.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Intent;
import android.net.Uri;

import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

class MgvGLSurfaceView$GLHandler$5 implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel {
  final MgvGLSurfaceView$GLHandler glHandler;
  
  MgvGLSurfaceView$GLHandler$5(MgvGLSurfaceView$GLHandler paramGLHandler) {
    this.glHandler = paramGLHandler;
  }
  
  @Override
  public final void onCancel() {
    onResult(false);
  }
  
  @Override
  public final void onResult(boolean paramBoolean) {
    if (paramBoolean) {
      // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
      // call permission is needed.
      this.glHandler.surfaceView.viewerActivity.startActivity(new Intent("android.intent.action.DIAL", 
            Uri.parse(this.glHandler.dialUri)));
    } else {
      this.glHandler.surfaceView.handler.resetPageAndRender();
    } 
    // This runs after either branch, so it also covers the cancel case.
    MgvGLSurfaceView$GLHandler.access$1000(this.glHandler);
  }
}
