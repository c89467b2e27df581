/*
 * Two-button dialog listener for a link prompt. Confirming calls access$500 with linkTarget and
 * linkOption. Declining or cancelling calls resetPageAndRender instead.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListenerWithCancel;

class MgvGLSurfaceView$GLHandler$7 implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel {
  final MgvGLSurfaceView$GLHandler glHandler;
  
  MgvGLSurfaceView$GLHandler$7(MgvGLSurfaceView$GLHandler paramGLHandler) {
    this.glHandler = paramGLHandler;
  }
  
  @Override
  public final void onCancel() {
    // A cancel is treated exactly like pressing the negative button.
    onResult(false);
  }
  
  @Override
  public final void onResult(boolean paramBoolean) {
    if (paramBoolean) {
      MgvGLSurfaceView$GLHandler.access$500(this.glHandler, this.glHandler.linkTarget, this.glHandler.linkOption);
    } else {
      this.glHandler.surfaceView.handler.resetPageAndRender();
    } 
    // access$1300 and then access$1400 run in this order after either branch, so the handler's
    // follow-up steps never depend on the choice.
    MgvGLSurfaceView$GLHandler.access$1300(this.glHandler);
    MgvGLSurfaceView$GLHandler.access$1400(this.glHandler);
  }
}
