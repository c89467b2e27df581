package com.talbeza.android.sh_bleach.viewer.magazine;

import java.util.concurrent.ThreadFactory;

// Creates worker threads at the lowest thread priority.
class MgvGLSurfaceView$2 implements ThreadFactory {
  final MgvGLSurfaceView surfaceView;
  
  MgvGLSurfaceView$2(MgvGLSurfaceView paramMgvGLSurfaceView) {
    this.surfaceView = paramMgvGLSurfaceView;
  }
  
  @Override
  public Thread newThread(Runnable paramRunnable) {
    Thread thread = new Thread(paramRunnable);
    // These workers rank below default-priority threads.
    thread.setPriority(Thread.MIN_PRIORITY);
    return thread;
  }
}
