/*
 * GL thread callbacks for the magazine viewer surface. Each callback takes the shared readLock,
 * returns at once if the window is not initialized, and then holds view.stateLock while it
 * delegates drawing and sizing to native code. onDrawFrame runs one native loop step and compares
 * the native page and view mode with the values cached on the view to handle page and mode
 * changes. It then forwards the native page request for the current display mode to the view's
 * request methods and schedules the next frame through the handler. onSurfaceCreated and
 * onSurfaceChanged set surfaceReady, which makes the next drawn frame run the streaming prefetch.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.opengl.GLSurfaceView;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MgvGLSurfaceView$MgvRenderer implements GLSurfaceView.Renderer {
    /**
     * Last framebuffer size seen by onSurfaceChanged; both start at 0, so the first nonzero size
     * always counts as a change.
     */
    private int     width, height;
    final MgvGLSurfaceView view;
    /**
     * Set after the surface is created or resized and cleared at the end of each completed
     * onDrawFrame, so the streaming prefetch also runs on the first frame after either event.
     */
    private boolean surfaceReady;
    /**
     * In display mode 0, layer handling spans two frames: one frame sets a pending flag, and the
     * next frame acts on it. Both frames force next to 0, so the second frame follows after the
     * default 20 interval.
     */
    private boolean layerOnloadPending;
    private boolean layerWakeupPending;

    private MgvGLSurfaceView$MgvRenderer(MgvGLSurfaceView view) {
        this.view = view;
        surfaceReady = false;
        layerOnloadPending  = false;
        layerWakeupPending  = false;
    }

    /**
     * The byte parameter is unused; this non-private constructor only delegates to the private
     * one.
     */
    MgvGLSurfaceView$MgvRenderer(MgvGLSurfaceView view, byte dummy) {
        this(view);
    }

    @Override // GLSurfaceView.Renderer
    public void onDrawFrame(GL10 gl) {
        MgvGLSurfaceView.readLock.lock();
        try {
            if (!view.windowInitialized.get())
                return;

            view.stateLock.lock();
            try {
            // native側のレンダリング処理
            int next = view.nativeLoop();
            // nativeLoopによる情報収集
            int curPage = MGNativeManager.getCurrentPage();
            int prevDisplayMode = view.displayMode;
            view.displayMode  = MGNativeManager.nativeGetViewMode();

            // ページが遷移した場合の処理
            boolean didPageChange = false;
            // A cached currentPage of -2 takes the first-page branch. That branch runs
            // onFirstPageShown instead of updateViews, and it posts the tap-area guide unless a
            // tutorial is showing or the Config flag is false.
            if (view.currentPage != curPage) {
                //初回ページ表示時に対象ビュー処理を登録
                if(view.currentPage == -2){
                    view.viewerActivity.viewManager.onFirstPageShown();
                    // チュートリアル表示時はタップエリアガイドを出さない
                    final boolean isShowIndicator = Config.getInstance().getBoolean("comic_show_tap_page_move_area_indicator", Boolean.valueOf(true));
                    if (!view.viewerActivity.tutorialShowing && isShowIndicator) {
                        // Runs on the handler's thread rather than on this GL thread.
                        view.handler.post(new MgvGLSurfaceView$MgvRenderer$1(this));
                    }
                }else{
                    view.viewerActivity.viewManager.updateViews();
                }

                MGPurchaseContentsManager.emptyHook();
                // ページの移動があった場合は表示状態を更新する
                view.viewerActivity.viewManager.postPageChange(curPage);

                // Updated only after the calls above, so they run while the view still holds the
                // old page.
                view.currentPage = curPage;
                didPageChange = true;
            }

            // モードが遷移した場合の処理
            boolean didModeChange = false;

            // The branches are exclusive and mostly keyed on the previous mode, so only the first
            // match runs. Example: a change from mode 2 to mode 0 without a page change posts the
            // page change here; the same change with a page change skips the post, because the
            // block above already made it.
            if (prevDisplayMode != view.displayMode) {
                if (prevDisplayMode == 1) {
                    view.viewerActivity.viewManager.postMessage(8);
                }
                else if (prevDisplayMode == 8) {
                    view.viewerActivity.purchaseManager6.resetPageState();
                    view.handler.resetPageAndRender();
                }
                else if (prevDisplayMode == 2 && view.displayMode == 0) {
                    // 対象ビュー処理が登録されていない場合は登録
                    if(didPageChange == false){
                        view.viewerActivity.viewManager.postPageChange(curPage);
                    }
                }
                else if (prevDisplayMode == 5 && view.displayMode == 0) {
                    if(view.handler.videoPlaying) {
                        view.handler.scheduleMessage(29, 0L);
                    }
                    view.viewerActivity.viewManager.updateViews();
                }
                else if (prevDisplayMode == 4 && 1 == view.displayMode) {
                    view.viewerActivity.viewManager.updateViews();
                }
                else if (view.displayMode == 6) {
                    // 何もしない
                }
                else if (prevDisplayMode == 10) {
                    view.viewerActivity.updateOrientation();
                }
                else if (prevDisplayMode == 9 && view.displayMode == 7){
                    view.viewerActivity.viewManager.postMessage(21);
                }
                didModeChange = true;
            }

            // renderモード（描画範囲）に応じて必要なpage情報をnativeより収集
            int request = -2;
            // request stays -2 for display modes without a branch below; -1 from native code means
            // there is nothing to request.
            if (0 == view.displayMode) {
                request = view.nativeGetRequestSimpleView();
                if (-1 != request) {
                    MgvGLSurfaceView.requestSimpleView(view, request, false, false);
                }

                // SIMPLE表示時のレイヤーの制御
                if (view.viewerActivity.viewManager.getLayerView().active) {
                    if (layerOnloadPending) {
                        // OnLoadするコンテンツを注入
                        layerOnloadPending = false;

                        view.viewerActivity.viewManager.getLayerView().dispatchEvent(4, null);

                        // 次回ループを即時に要求
                        next = 0;
                    } else if (!view.viewerActivity.viewManager.getLayerView().endFunctionShown
                            && MGNativeManager.nativeIsAvailableLayerOnload(curPage)) {
                        // OnLoad可能な状態なので保留
                        layerOnloadPending = true;
                        next = 0;
                    }
                    if (layerWakeupPending) {
                        layerWakeupPending = false;
                        MGNativeManager.nativeLayerViewWakeUp();
                        view.viewerActivity.viewManager.getLayerView().wokenUp = true;
                        next = 0;
                    } else if (!view.viewerActivity.viewManager.getLayerView().wokenUp) {
                        layerWakeupPending = true;
                        next = 0;
                    }
                }
            }
            else if (2 == view.displayMode) {
                request = view.nativeGetRequestSimpleView();
                if (-1 != request) {
                    MgvGLSurfaceView.requestSimpleView(view, request, false, false);
                }
            }
            else if ((4 == view.displayMode) || (1 == view.displayMode)) {
                request = view.nativeGetRequestWideView();
                if (-1 != request) {
                    MgvGLSurfaceView.requestWideView(view, request);
                }
            }
            else if ((7 == view.displayMode) || (9 == view.displayMode)) {
                request = MGNativeManager.nativeGetRequestSlideView();
                if (-1 != request) {
                    MgvGLSurfaceView.requestSlideView(view, request);
                }
            }
            else if ((10 == view.displayMode) || (11 == view.displayMode) || (12 == view.displayMode)) {
                request = MGNativeManager.nativeGetRequestIndexView();
                if (-1 != request) {
                    MgvGLSurfaceView.requestIndexView(view, request);
                }
            }

            // ストリーミング時の対象ページを最新状況で更新
            if (view.viewerActivity.isStreaming && (didPageChange || didModeChange || surfaceReady)) {
                if ((0 == view.displayMode)) {
                    int targetPage = request;
                    if (!view.nativeIsAvailableStreamingResume(request)) {
                        targetPage = curPage;
                    }
                    // 戻しすぎの場合は戻しページを調整
                    if (view.viewerActivity.pageManager.hasOverRewind()) {
                        targetPage = view.viewerActivity.pageManager.adjustPage(targetPage);
                    }
                    int pane = view.largeResolution ? 1 : 2;
                    String path = view.viewerActivity.purchaseManager6.getImagePath(targetPage, pane);
                    view.viewerActivity.downloadManager.downloadServiceManager.startFileDownload(view.viewerActivity.contentId, path, false);
                }
            }

            // 次のループ設定を行う。
            if (Integer.MAX_VALUE != next) {
                // 即時ループを要求されていた場合は、デフォルトの間隔でループさせる。
                if (0 == next) {
                    next = 20;
                }

                // 次回ループを設定する
                view.handler.scheduleRender(next, false);
            }

            // Cleared only here, so a true value set by a surface callback lasts until a frame
            // gets past the windowInitialized check.
            surfaceReady = false;
            } finally {
                view.stateLock.unlock();
            }
        } finally {
            MgvGLSurfaceView.readLock.unlock();
        }
    }

    @Override // GLSurfaceView.Renderer
    public void onSurfaceChanged(GL10 gl, int fbWidth, int fbHeight) {
        MgvGLSurfaceView.readLock.lock();
        try {
            if (!view.windowInitialized.get())
                return;

            view.stateLock.lock();
            try {
            // The native resize runs on every call, even when the size matches the last one.
            view.nativeGLResize(fbWidth, fbHeight);

            // サイズの変化を検知
            if (((width != fbWidth) || (height != fbHeight))) {
                width  = fbWidth;
                height = fbHeight;

                // シークバーレイヤーがあれば更新
                if (view.viewerActivity.viewManager.viewMenu != null) {
                    view.viewerActivity.viewManager.getViewMenu().relayout();
                    // seekbarの要求値をリセット
                    view.viewerActivity.viewManager.getViewMenu().SeekBarCmdType = -1;
                }
                view.handler.scheduleWithValue(19, 0);
            }

            view.nativeLoop();   // 直ちにループを回す

            // 縦横の向きが表示領域と一致する場合は再設定
            if (view.pendingLoad
                    && (fbHeight < fbWidth) == (view.viewerActivity.getDisplayHeight() < view.viewerActivity.getDisplayWidth())) {
                view.setInitialPrefetchSection();
                view.handler.scheduleWithValue(32, 0);
            }

            surfaceReady = true;
            } finally {
                view.stateLock.unlock();
            }
        } finally {
            MgvGLSurfaceView.readLock.unlock();
        }
    }

    /**
     * The slide show's play button (MGSlideControlView): the engine plays and pauses the slides on
     * its select key, which the key message (GLHandler 6) hands over.
     */
    final void togglePlayback() {
        // Ignored outside display modes 7 and 9, the same modes whose slide request onDrawFrame
        // reads.
        if (7 == view.displayMode || 9 == view.displayMode) {
            view.handler.sendKeyEvent(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    @Override // GLSurfaceView.Renderer
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MgvGLSurfaceView.readLock.lock();
        try {
            if (!view.windowInitialized.get())
                return;

            // サーフェースの再生成要求に基づいて各種変数の更新
            view.stateLock.lock();
            try {
            // Rebuilds native GL state from the view's current size. When content info is present,
            // the request history is cleared and pages 0 and 1 are requested again, both with true
            // flags.
            view.nativeGLInitialize(view.getWidth(), view.getHeight());
            if (view.viewerActivity.purchaseManager6 != null && view.viewerActivity.purchaseManager6.hasContentsInfo()) {
                view.clearRequestHistory();
                MgvGLSurfaceView.requestSimpleView(view, 0, true, true);
                MgvGLSurfaceView.requestSimpleView(view, 1, true, true);
            }

            surfaceReady = true;
            } finally {
                view.stateLock.unlock();
            }
        } finally {
            MgvGLSurfaceView.readLock.unlock();
        }
    }
}
