/*
 * Dialog cancel listener tied to one GL handler; cancelling the dialog sets the surface view's
 * pendingLabel to null, so the waiting label is dropped.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.DialogInterface;

class MgvGLSurfaceView$GLHandler$1 implements DialogInterface.OnCancelListener {
  final MgvGLSurfaceView$GLHandler glHandler;
  
  MgvGLSurfaceView$GLHandler$1(MgvGLSurfaceView$GLHandler paramGLHandler) {
    this.glHandler = paramGLHandler;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface) {
    this.glHandler.surfaceView.pendingLabel = null;
  }
}
