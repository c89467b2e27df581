/*
 * Runnable that rebuilds the viewer behind an overlay while a mode-change progress dialog is
 * shown. The overlay fades in over 250 ms. When the fade ends, the surface view's event queue
 * saves the current page, unregisters observers, stops the loader and finalizes the window. It
 * then posts a rebuild to the handler, which resets state, resends message 14 and restarts the
 * loader. After another 400 ms, a handler runnable hides the overlay and dismisses the dialog.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;

class MgvGLSurfaceView$GLHandler$9 implements Runnable {
  final MgvGLSurfaceView$GLHandler glHandler;
  
  final MGDialogManager dialogManager;
  
  MgvGLSurfaceView$GLHandler$9(MgvGLSurfaceView$GLHandler paramGLHandler, MGDialogManager paramMGDialogManager) {
    this.glHandler = paramGLHandler;
    this.dialogManager = paramMGDialogManager;
  }
  
  @Override
  public void run() {
    // The dialog stays up through the whole teardown and rebuild, and only the last delayed
    // runnable dismisses it.
    this.dialogManager.showProgressDialog(null, this.glHandler.surfaceView.viewerActivity.getString(R.string.MSG_MODE_CHANGING), false);
    // The overlay must be visible before the fade starts, and it is only set to GONE at the very
    // end.
    this.glHandler.surfaceView.viewerActivity.overlayView.setVisibility(View.VISIBLE);
    // Alpha goes from 0 (transparent) to 1 (opaque), so the teardown starts only once the view is
    // fully covered.
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
    alphaAnimation.setDuration(250L);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationEnd(Animation param1Animation) {
            // The teardown goes through queueEvent, not the UI thread, and starts only after the
            // fade has finished.
            glHandler.surfaceView.queueEvent(new Runnable() {
                  @Override
                  public void run() {
                    // Both runnables take globalLock first, then stateLock, and release them in
                    // reverse order, so the two never wait on each other's locks in opposite
                    // order.
                    MgvGLSurfaceView.globalLock.lock();
                    glHandler.surfaceView.stateLock.lock();
                    try {
                      // The page is saved first, while the window still exists. The teardown order
                      // is save, unregister observers, stop loader, finalize window.
                      glHandler.surfaceView.saveResumePosition(MGNativeManager.getCurrentPage());
                      glHandler.surfaceView.unregisterObservers();
                      glHandler.surfaceView.stopLoaderThread();
                      glHandler.surfaceView.finalizeWindow();
                      // The rebuild is posted while both locks are still held, but it runs later
                      // and takes both locks again itself.
                      glHandler.surfaceView.handler.post(new Runnable() {
                            @Override
                            public void run() {
                              MgvGLSurfaceView.globalLock.lock();
                              glHandler.surfaceView.stateLock.lock();
                              try {
                                MgvGLSurfaceView.access$3700(glHandler.surfaceView);
                                glHandler.surfaceView.viewerActivity.resetViewerState();
                                glHandler.surfaceView.handler.resendMessageDelayed(14, 0);
                                // The loader is started last, after the viewer state is reset,
                                // which mirrors the stop during teardown.
                                glHandler.surfaceView.startLoaderThread();
                                // The overlay and dialog stay for 400 ms after the restart. This
                                // runnable touches neither lock.
                                glHandler.surfaceView.handler.postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                        glHandler.surfaceView.viewerActivity.overlayView.clearAnimation();
                                        glHandler.surfaceView.viewerActivity.overlayView.setVisibility(View.GONE);
                                        dialogManager.dismissProgressDialog();
                                      }
                                    },  400L);
                              } finally {
                                // The finally blocks release both locks even if a step throws, so
                                // the other thread cannot stay blocked.
                                glHandler.surfaceView.stateLock.unlock();
                                MgvGLSurfaceView.globalLock.unlock();
                              } 
                            }
                          });
                    } finally {
                      glHandler.surfaceView.stateLock.unlock();
                      MgvGLSurfaceView.globalLock.unlock();
                    } 
                  }
                });
          }
          
          @Override
          public void onAnimationRepeat(Animation param1Animation) {}
          
          @Override
          public void onAnimationStart(Animation param1Animation) {}
        });
    this.glHandler.surfaceView.viewerActivity.overlayView.startAnimation(alphaAnimation);
  }
}
