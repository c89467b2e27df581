/*
 * Passes the result of a content purchase dialog back to the magazine viewer. When a request
 * starts, the page is reset and rendered again. Ready content opens through startOtherContent, and
 * a failed request finishes the viewer activity.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.os.Bundle;

import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg$RequestInterface;

class MgvGLSurfaceView$BuyRequestHandler implements ContentBuyDlg$RequestInterface {
  final MgvGLSurfaceView surfaceView;
  
  MgvGLSurfaceView$BuyRequestHandler(MgvGLSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }
  
  @Override
  public final void onRequestStart() {
    this.surfaceView.handler.resetPageAndRender();
  }
  
  @Override
  public final void onContentReady(String contentId, Bundle bundle) {
    MgvGLSurfaceView.startOtherContent(this.surfaceView, contentId, bundle);
  }
  
  @Override
  public final void onRequestFailed() {
    this.surfaceView.viewerActivity.finish();
  }
}
