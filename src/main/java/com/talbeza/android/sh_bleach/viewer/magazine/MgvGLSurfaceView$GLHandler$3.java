/*
 * Cancel listener that, when the dialog is cancelled, cancels the contents manager's current
 * request and sets endFunction to null, so no end function is left pending.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.DialogInterface;

class MgvGLSurfaceView$GLHandler$3 implements DialogInterface.OnCancelListener {
  final MgvGLSurfaceView$GLHandler glHandler;
  
  MgvGLSurfaceView$GLHandler$3(MgvGLSurfaceView$GLHandler paramGLHandler) {
    this.glHandler = paramGLHandler;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface) {
    this.glHandler.surfaceView.viewerActivity.contentsManager.cancelRequest();
    this.glHandler.surfaceView.endFunction = null;
  }
}
