/*
 * Passes requests from the end-of-content function back to the magazine viewer. Completion and
 * errors finish the viewer activity, and opening other content goes through startOtherContent. A
 * dismissal resets the page and renders it again. URLs and links are sent to another screen, with
 * disableGLPause called before the viewer is left.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Intent;
import android.os.Bundle;

import com.talbeza.android.sh_bleach.twitter.TwitterStarter;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$RequestInterface;

class MgvGLSurfaceView$EndRequestHandler implements EndFunction$RequestInterface {
  final MgvGLSurfaceView surfaceView;
  
  MgvGLSurfaceView$EndRequestHandler(MgvGLSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }
  
  @Override
  public final void onComplete() {
    // The end dialog is dismissed only while it is showing, and this happens before the activity
    // finishes or other content starts.
    if (this.surfaceView.endFunction.isShowing())
      this.surfaceView.endFunction.dismissDialog(); 
    this.surfaceView.viewerActivity.finish();
  }
  
  @Override
  public final void openContent(String contentId, Bundle extraData) {
    if (this.surfaceView.endFunction.isShowing())
      this.surfaceView.endFunction.dismissDialog(); 
    MgvGLSurfaceView.startOtherContent(this.surfaceView, contentId, extraData);
  }
  
  @Override
  public final boolean handleUrl(String url) {
    Intent intent = new Intent(this.surfaceView.viewerActivity, MGBrowserActivity.class);
    intent.putExtra("url", url);
    MgvGLSurfaceView.disableGLPause(this.surfaceView);
    Bundle bundle = new Bundle();
    // The browser gets its options as a nested Bundle under the "extra" key, with "fullscreen" set
    // to true.
    bundle.putBoolean("fullscreen", true);
    intent.putExtra("extra", bundle);
    this.surfaceView.viewerActivity.startActivity(intent);
    // Returning true reports the URL as handled.
    return true;
  }
  
  @Override
  public final void onDismiss() {
    this.surfaceView.handler.resetPageAndRender();
  }
  
  @Override
  public final boolean handleLink(String url) {
    TwitterStarter.startTwitterWithMessage(this.surfaceView.viewerActivity, url);
    MgvGLSurfaceView.disableGLPause(this.surfaceView);
    return true;
  }
  
  @Override
  public final void onError() {
    this.surfaceView.viewerActivity.finish();
  }
}
