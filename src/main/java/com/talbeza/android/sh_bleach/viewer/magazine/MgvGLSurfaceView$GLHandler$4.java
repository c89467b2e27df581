/*
 * Two-button dialog listener for a move prompt. Confirming calls access$400 with moveTarget.
 * Declining or cancelling calls resetPageAndRender instead.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

class MgvGLSurfaceView$GLHandler$4 implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel {
  final MgvGLSurfaceView$GLHandler glHandler;
  
  MgvGLSurfaceView$GLHandler$4(MgvGLSurfaceView$GLHandler paramGLHandler) {
    this.glHandler = paramGLHandler;
  }
  
  @Override
  public final void onCancel() {
    // A cancel takes the same path as pressing the negative button.
    onResult(false);
  }
  
  @Override
  public final void onResult(boolean paramBoolean) {
    if (paramBoolean) {
      MgvGLSurfaceView$GLHandler.access$400(this.glHandler, this.glHandler.moveTarget);
    } else {
      this.glHandler.surfaceView.handler.resetPageAndRender();
    } 
    // This runs after either branch, so the handler's cleanup happens whichever choice was made.
    MgvGLSurfaceView$GLHandler.access$800(this.glHandler);
  }
}
