package com.talbeza.android.sh_bleach.viewer.magazine;

import android.os.Bundle;

import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg$RequestInterface;

/**
 * Callbacks from the content buy dialog. A failed request closes the whole viewer activity instead
 * of returning to the page.
 */
class MgvGLSurfaceView$BuyRequestHandler implements ContentBuyDlg$RequestInterface {
  final MgvGLSurfaceView surfaceView;
  
  MgvGLSurfaceView$BuyRequestHandler(MgvGLSurfaceView paramMgvGLSurfaceView) {
    this.surfaceView = paramMgvGLSurfaceView;
  }
  
  @Override
  public final void onRequestStart() {
    this.surfaceView.handler.resetPageAndRender();
  }
  
  @Override
  public final void onContentReady(String paramString, Bundle paramBundle) {
    MgvGLSurfaceView.startOtherContent(this.surfaceView, paramString, paramBundle);
  }
  
  @Override
  public final void onRequestFailed() {
    this.surfaceView.viewerActivity.finish();
  }
}
