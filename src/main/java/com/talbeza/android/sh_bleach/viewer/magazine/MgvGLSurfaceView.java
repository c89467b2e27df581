/*
 * Connects an OpenGL surface to a native page renderer: it loads the page images of the current
 * content and forwards keys and lifecycle events. The constructor and initializeWindow set up the
 * native window under the write lock, and finalizeWindow tears it down. The static request*View
 * methods run under the read lock. Each one picks an image path and a numeric load type for a
 * page, tells the native side about the request, and hands an MgvLoader to a single-thread
 * executor. The loading flag gates new requests until finishLoading clears it. onPause/onResume
 * stop and recreate that executor around the GLSurfaceView pause and resume. shutdownAll saves the
 * resume page, drops the streaming observers, stops loading and releases the native window.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.viewer.ViewerStarter;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_bleach.viewer.common.ContentBuyDlg$RequestInterface;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$Enquete;
import com.talbeza.android.sh_bleach.viewer.common.EndFunction$RequestInterface;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;
import com.talbeza.android.util.WindowUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The static helpers below take the view as their first argument instead of being instance
 * methods. They read and write its package-private fields directly.
 */
public class MgvGLSurfaceView extends GLSurfaceView
{
    /**
     * Runs once when the class is first used, so the native library is loaded before any native
     * method declared below can be called.
     */
    static
    {
        System.load("/data/data/com.talbeza.android.sh_bleach/lib/libmgv.so");
    }

    /**
     * Called with the activity's display width and height, both by the constructor and by
     * initializeWindow, always while the write lock is held.
     */
    final native void nativeWindowInitialize(int width, int height);

    final native void nativeGLInitialize(int width, int height);

    final native void nativeGLResize(int width, int height);

    public native int nativeGetDisplayMode();

    final native int nativeLoop();

    final native int nativeGetRequestWideView();

    final native int nativeGetRequestSimpleView();

    final native void nativeSetMouseEvent(int ev, int px, int py);

    final native boolean nativeIsAvailableStreamingResume(int page);

    final native boolean nativeIsRenderQueueEmpty();

    /**
     * setContents passes the content's page count as the first argument. In large-resolution mode
     * it passes the bitmap width and height in place of the page size, so both size pairs are
     * equal.
     */
    private native boolean nativeSetContent(
            int page,
            int startPage,
            int scanDirection,
            int pageWidth,
            int pageHeight,
            int bitmapWidth,
            int bitmapHeight,
            byte[] licenseData,
            byte[] keyBytes);

    /**
     * Page-list overload. setContents passes the page numbers copied out of ContentsInfo.pageList,
     * then the page count in the `page` slot.
     */
    private native boolean nativeSetContent(
            int[] pages,
            int page,
            int startPage,
            int scanDirection,
            int pageWidth,
            int pageHeight,
            int bitmapWidth,
            int bitmapHeight,
            byte[] licenseData,
            byte[] keyBytes);

    private native void nativeWindowFinalize();

    /**
     * One lock pair is shared by all instances. The request*View methods hold the read lock.
     * Closing changes and native window setup or teardown hold the write lock, so no request runs
     * while either happens.
     */
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    static final Lock readLock = rwLock.readLock();
    static final Lock writeLock = rwLock.writeLock();

    /**
     * The constructor casts its Context to this type, so creating the view from any other context
     * throws ClassCastException.
     */
    final MGViewerActivity viewerActivity;

    /**
     * ネイティブウィンドウが初期化済みかのフラグです。
     */
    final AtomicBoolean windowInitialized = new AtomicBoolean(false);

    /**
     * 起動時のサムネイル読み込み処理中のフラグです。
     */
    boolean commonPaneLoading = false;
    
    /**
     * サムネイル等の読み込み処理中のフラグです。
     */
    final AtomicBoolean loading = new AtomicBoolean(false);
    
    /**
     * 読み込み処理待ちであることを意味するフラグです。
     */
    boolean pendingLoad = false;
    
    /**
     * The constructor sets it to 6. onKeyUp reads it to choose which keys it handles and what it
     * sends for them.
     */
    int displayMode;

    /**
     * Picked by platform level in the constructor: the multi-touch handler above DONUT, the
     * single-touch one otherwise.
     */
    public final MGNativeTouchHandler touchHandler;
    
    /**
     * Bound to the main looper, so the messages, mouse events and render requests it schedules are
     * handled on the UI thread.
     */
    public final MgvGLSurfaceView$GLHandler handler;
    
    final MgvGLSurfaceView$MgvRenderer renderer;

    /**
     * Replaced by startLoaderThread and shut down by stopLoaderThread. Every read or write of this
     * reference in this class is done under executorLock.
     */
    private ExecutorService loaderExecutor;
    
    /**
     * Reset to -2 by setContents and setInitialPrefetchSection, and to -1 by clearRequestHistory
     * and by onResume after the activity has resumed.
     */
    int lastPage;
    
    /**
     * setContents resets it to -1.
     */
    int currentPage;
    
    /**
     * 拡大画像を設定するかどうかを示すフラグ(trueなら拡大画像を設定、falseなら等倍画像を設定)
     */
    boolean largeResolution = false;
    
    /**
     * Set from the constructor argument; finalizeWindow clears it to null.
     */
    private MGFileManager fileManager;
    
    final ReentrantLock stateLock = new ReentrantLock();
    private final ReentrantLock executorLock = new ReentrantLock();  // loaderExecutorへの操作のロック
    
    /**
     * onResume re-shows it if it was hidden; startOtherContent drops it before shutting the view
     * down.
     */
    EndFunction endFunction = null;

    /**
     * Like endFunction, onResume re-shows it when it is not null.
     */
    EndFunction$Enquete enquete = null;

    ContentBuyDlg contentBuyDlg;

    ContentBuyDlg contentBuyDlgAlt;

    /**
     * Written only under the write lock. The request methods read it under the read lock and
     * return early while it is true.
     */
    final AtomicBoolean closing = new AtomicBoolean(false);   // true: ViewerActivityが終了処理中
    
    private final int smallSize = 250;
    private final int mediumSize = 300;
    private final int largeSize = 400;
    
    /**
     * Registered and unregistered together with streamingObserverAlt. Both are null whenever they
     * are not registered, which is the test registerObservers and unregisterObservers use.
     */
    volatile MgvGLSurfaceView$StreamingDataSetObserver streamingObserver = null;
    
    volatile MgvGLSurfaceView$StreamingDataSetObserver streamingObserverAlt = null;
    
    /**
     * onPause pauses GL only while this is true, and onResume resumes GL only while it is true and
     * then sets it back to true. So after disableGLPause or setUseGLPause(false), exactly one
     * pause/resume cycle keeps the GL thread running.
     */
    boolean useGLPause = true;
    
    /**
     * 別コンテンツのビューアを起動して終了した場合にtrue
     */
    boolean contentChanged = false;

    /**
     * Each listener holds this view, so purchase and end-screen callbacks act on this instance.
     */
    public ContentBuyDlg$RequestInterface contentBuyListener = new MgvGLSurfaceView$BuyRequestHandler(this);

    public EndFunction$RequestInterface endRequestListener = new MgvGLSurfaceView$EndRequestHandler(this);
    
    /**
     * Native setup runs under the write lock: acquire the native side, initialize its window at
     * display size, build the touch handler and GL handler, then set windowInitialized. The
     * renderer is attached only after that, and setRenderMode must follow setRenderer.
     */
    public MgvGLSurfaceView(Context context, MGFileManager fileManager)
    {
        super(context);
        
        this.viewerActivity = (MGViewerActivity)context;
        
        // Holding the write lock here means no read-locked request can see a half-initialized
        // native window.
        writeLock.lock();
        displayMode = 6;

        MGNativeManager.acquireNative();
        
        // OpenGL初期化
        nativeWindowInitialize(viewerActivity.getDisplayWidth(), viewerActivity.getDisplayHeight());

        // SDK levels above DONUT get the multi-touch handler.
        if(Build.VERSION_CODES.DONUT < Build.VERSION.SDK_INT) {
        	touchHandler = new MGNativeMultiTouchHandler(viewerActivity);
        } else {
        	touchHandler = new MGNativeTouchHandler(viewerActivity);
        }
        handler = new MgvGLSurfaceView$GLHandler(this, Looper.getMainLooper());
        windowInitialized.set(true);
        writeLock.unlock();
        
        // The (byte) 0 argument only selects this renderer constructor; the view itself is the
        // real input.
        renderer = new MgvGLSurfaceView$MgvRenderer(this, (byte) 0);
        this.setRenderer(renderer);
        // On ECLAIR and later, frames are drawn only when a render is requested, not continuously.
        if (Build.VERSION_CODES.ECLAIR <= Build.VERSION.SDK_INT) {
            this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        
        this.fileManager = fileManager;
    }

    /**
     * 終了処理の開始。読み込みを待ち、現在ページを保存します。
     */
    static void beginClosing(MgvGLSurfaceView view) {
        // Setting closing under the write lock waits for any request that holds the read lock.
        // After that, every new request returns at once. Pending loads then get up to about one
        // second to finish before the current page is saved.
        writeLock.lock();
        view.closing.set(true);
        writeLock.unlock();
        view.waitForLoaders();
        // In streaming mode the activity's progress and contents observers are removed here,
        // before the resume position is written.
        if (view.viewerActivity.isStreaming) {
            view.viewerActivity.progressObservable.deleteObserver(view.viewerActivity.progressObserver);
            view.viewerActivity.purchaseManager6.deleteObserver(view.viewerActivity.contentsObserver);
        }
        view.saveResumePosition(MGNativeManager.getCurrentPage());
    }

    /**
     * Clears closing, so requests are served again. If the activity cannot continue it is
     * finished; otherwise message 9 is resent after 50 ms.
     */
    static void cancelClosing(MgvGLSurfaceView view) {
        writeLock.lock();
        view.closing.set(false);
        writeLock.unlock();
        if (!view.viewerActivity.isContinuable()) {
            view.viewerActivity.finish();
        } else {
            view.handler.resendMessageDelayed(9, 50);
        }
    }

    /**
     * 単ページ表示の画像読み込みを要求します。
     * 読み込み種別 0:通常ページ, 2:共通ペイン, 6:ストリーミング
     */
    static void requestSimpleView(MgvGLSurfaceView view, int page, boolean runImmediately, boolean commonPaneOnly) {
        // Each path out of the try block, including the early returns, releases the read lock in
        // the finally.
        readLock.lock();
        try {
            if (view.closing.get()) {
                return;
            }
            // While a load is in progress the request is dropped, not queued; the caller has to
            // ask again later.
            if (!view.loading.get()) {
                int loadType;
                // While commonPaneLoading is set, requests load common-pane images (type 2). The
                // first request after the native side stops loading the common pane clears the
                // flag and returns without loading, so the next request loads a normal page (type
                // 0).
                if (view.commonPaneLoading) {
                    if (!MGNativeManager.nativeIsLoadingCommonPane()) {
                        view.commonPaneLoading = false;
                        return;
                    }
                    loadType = 2;
                } else {
                    loadType = 0;
                }
                // With commonPaneOnly set, a normal-page request is ignored, so only common-pane
                // loading moves forward.
                if (commonPaneOnly && loadType != 2) {
                    return;
                }

                // 空きメモリが少ない場合はネイティブへ通知して読み込まない
                MGViewerActivity activity = view.viewerActivity;
                ((ActivityManager) activity.getSystemService("activity")).getMemoryInfo(activity.memoryInfo);
                // getMemoryInfo refreshes the threshold on every call, so the 20% margin does not
                // compound. For example, a 64 MB threshold becomes 76.8 MB, and 70 MB free then
                // counts as low memory.
                activity.memoryInfo.threshold = (long) (activity.memoryInfo.threshold * 1.2);
                if (activity.memoryInfo.availMem < activity.memoryInfo.threshold) {
                    ActivityManager.MemoryInfo memoryInfo = view.viewerActivity.memoryInfo;
                    // Both values are passed in kilobytes, for example 71,680,000 bytes becomes
                    // 70,000.
                    MGNativeManager.nativeNotifyLowMemory((int) (memoryInfo.availMem / 1024L), (int) (memoryInfo.threshold / 1024L));
                    // On low memory the page manager forgets all loaded pages and nothing is
                    // loaded for this request.
                    view.viewerActivity.pageManager.clearLoaded(-1);
                    return;
                }

                boolean isCommonPane;
                String path;
                // Image variant 1 is used in large-resolution mode and variant 2 otherwise. When
                // pages are merged, the path is rebuilt from the file page that the display page
                // maps to.
                if (loadType == 0) {
                    path = view.largeResolution ? view.viewerActivity.purchaseManager6.getImagePath(page, 1)
                            : view.viewerActivity.purchaseManager6.getImagePath(page, 2);
                    if (view.viewerActivity.pageManager.isPageMerged()) {
                        int filePage = view.viewerActivity.pageManager.getFilePage(page);
                        if (view.largeResolution) {
                            path = view.viewerActivity.purchaseManager6.getImagePath(filePage, 1);
                        } else {
                            path = view.viewerActivity.purchaseManager6.getImagePath(filePage, 2);
                        }
                    }
                    isCommonPane = false;
                } else if (page == 0 || page == 1) {
                    ContentsInfo info = view.viewerActivity.purchaseManager6.getCurrentContentsInfo();
                    if (info == null) {
                        path = null;
                    } else {
                        StringBuilder builder = new StringBuilder(info.contentPath);
                        builder.append(File.separatorChar);
                        builder.append(info.imagePrefix);
                        switch (page) {
                            case 0:
                                builder.append("_common_loading");
                                path = MGContentsManager.concatPath(builder.toString(), info.imageSuffix);
                                break;
                            case 1:
                                builder.append("_common_dummy_medium");
                                path = MGContentsManager.concatPath(builder.toString(), info.imageSuffix);
                                break;
                            default:
                                path = null;
                                break;
                        }
                    }
                    // A missing common-pane image becomes an empty path. The check further down
                    // lets empty paths through, so the loader still runs.
                    if (!MGFileManager.fileExists(path)) {
                        path = new String("");
                    }
                    isCommonPane = true;
                } else {
                    path = new String("");
                    isCommonPane = true;
                }

                // In streaming mode a normal page that is not yet downloaded goes to a type 6
                // loader. In that case neither the loading flag is set nor the native side
                // notified.
                if (view.viewerActivity.isStreaming) {
                    boolean queued = false;
                    if (loadType == 0 && path != null && !isCommonPane) {
                        if (!view.viewerActivity.isFileDownloaded(path)) {
                            view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 6, path));
                            queued = true;
                        }
                    }
                    if (queued) {
                        return;
                    }
                }
                // A non-empty path to a missing file is reported to the native side with the third
                // argument true, and nothing is loaded. Empty paths skip this check.
                if (path.length() != 0 && !MGFileManager.fileExists(path)) {
                    MGNativeManager.nativeReceiveRequestSimpleView(page, isCommonPane, true);
                    return;
                }
                // loading is set before the native side is told and before the loader is created.
                // This blocks further requests until finishLoading, or a rejected submitLoader,
                // clears it.
                view.loading.set(true);
                MGNativeManager.nativeReceiveRequestSimpleView(page, isCommonPane, false);
                MgvGLSurfaceView$MgvLoader loader = new MgvGLSurfaceView$MgvLoader(view, page, loadType, path);
                // With runImmediately the loader runs on the calling thread, still under the read
                // lock. The method then blocks until the native side reports that pane encryption
                // has finished.
                if (runImmediately) {
                    loader.run();
                    MGNativeManager.nativeWaitPaneEncryptedFinished();
                    return;
                }
                view.submitLoader(loader);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 現在のビューアを終了し、指定コンテンツのビューアを起動します。
     */
    static void startOtherContent(MgvGLSurfaceView view, String contentId, Bundle bundle) {
        // shutdownAll saves the resume page and releases the native window before the next viewer
        // starts. The flag is set and this activity finished even when no online item matches the
        // id.
        view.endFunction = null;
        view.shutdownAll();
        MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(contentId);
        if (item != null) {
            ViewerStarter.startViewer(view.viewerActivity, item, bundle, view.viewerActivity.databaseManager,
                    view.viewerActivity.purchaseManager6);
        }
        view.contentChanged = true;
        view.viewerActivity.finish();
    }

    /**
     * 見開き表示の画像読み込みを要求します。
     * 読み込み種別 1:通常, 7:ストリーミング
     */
    static void requestWideView(MgvGLSurfaceView view, int page) {
        // Wide view always uses image variant 1, or the file page's variant 1 when pages are
        // merged.
        readLock.lock();
        try {
            if (view.closing.get()) {
                return;
            }
            if (!view.loading.get()) {
                String path = view.viewerActivity.purchaseManager6.getImagePath(page, 1);
                if (view.viewerActivity.pageManager.isPageMerged()) {
                    int filePage = view.viewerActivity.pageManager.getFilePage(page);
                    path = view.viewerActivity.purchaseManager6.getImagePath(filePage, 1);
                }
                // Unlike the simple view, an undownloaded streaming page here sets loading,
                // notifies the native side and sets loading state 1 before the type 7 loader is
                // queued.
                if (view.viewerActivity.isStreaming) {
                    if (!view.viewerActivity.isFileDownloaded(path)) {
                        view.loading.set(true);
                        MGNativeManager.nativeReceiveRequestWideView(page, false);
                        view.viewerActivity.viewManager.setLoadingState(1);
                        view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 7, path));
                        return;
                    }
                }
                // A missing wide image falls back to the common dummy image, and then to an empty
                // path if that is missing too.
                if (!MGFileManager.fileExists(path)) {
                    path = view.viewerActivity.purchaseManager6.getCommonDummyPath();
                    if (!MGFileManager.fileExists(path)) {
                        path = new String("");
                    }
                }
                view.loading.set(true);
                MGNativeManager.nativeReceiveRequestWideView(page, false);
                view.viewerActivity.viewManager.setLoadingState(1);
                view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 1, path));
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * スライド表示の画像読み込みを要求します。
     * 読み込み種別 3:通常, 8:ストリーミング
     */
    static void requestSlideView(MgvGLSurfaceView view, int page) {
        // Slide view returns early while a load is in progress and also takes its path from
        // getPagePath instead of getImagePath.
        readLock.lock();
        try {
            if (view.closing.get()) {
                return;
            }
            if (view.loading.get()) {
                return;
            }
            String path = view.viewerActivity.purchaseManager6.getPagePath(page);
            // An undownloaded streaming page is queued as type 8 without setting loading or
            // notifying the native side.
            if (view.viewerActivity.isStreaming) {
                if (!view.viewerActivity.isFileDownloaded(path)) {
                    view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 8, path));
                    return;
                }
            }
            // If the file is missing, nothing is loaded and nothing is reported to the native
            // side.
            if (MGFileManager.fileExists(path)) {
                view.loading.set(true);
                MGNativeManager.nativeReceiveRequestSlideView(page);
                view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, 3, path));
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 目次表示の画像読み込みを要求します。
     * 読み込み種別 4:目次ページ, 5:目次タイトル, 9/10:それぞれのストリーミング
     */
    static void requestIndexView(MgvGLSurfaceView view, int page) {
        // path stays null unless content info exists and, for the title pane, the page is 0 or 1.
        String path = null;
        readLock.lock();
        try {
            if (view.closing.get()) {
                return;
            }
            if (!view.loading.get()) {
                int loadType;
                // While the native side loads the index title pane, page 0 maps to "_index_cover"
                // and page 1 to "_index_title", both with load type 5.
                if (MGNativeManager.nativeIsLoadingIndexTitlePane()) {
                    ContentsInfo info = view.viewerActivity.purchaseManager6.getCurrentContentsInfo();
                    if (info != null && info != null) {
                        StringBuilder builder = new StringBuilder(info.contentPath);
                        builder.append(File.separatorChar);
                        builder.append(info.imagePrefix);
                        builder.append("_index");
                        switch (page) {
                            case 0:
                                path = MGContentsManager.concatPath(builder.append("_cover").toString(), info.imageSuffix);
                                break;
                            case 1:
                                path = MGContentsManager.concatPath(builder.append("_title").toString(), info.imageSuffix);
                                break;
                            default:
                                break;
                        }
                    }
                    loadType = 5;
                } else {
                    // Index pages use a one-based, three-digit number: page 0 gives "_index_001"
                    // and page 11 gives "_index_012".
                    loadType = 4;
                    ContentsInfo info = view.viewerActivity.purchaseManager6.getCurrentContentsInfo();
                    path = info != null && info != null
                            ? MGContentsManager.concatPath(new StringBuilder(info.contentPath).append(File.separatorChar)
                                    .append(info.imagePrefix).append("_index").append(String.format("_%03d", page + 1))
                                    .toString(), info.imageSuffix)
                            : path;
                }
                // An undownloaded streaming image becomes type 9 for the title pane or 10 for an
                // index page. The native side is notified, but loading is not set.
                if (view.viewerActivity.isStreaming && !view.viewerActivity.isFileDownloaded(path)) {
                    MGNativeManager.nativeReceiveRequestIndexView(page);
                    int streamingType = loadType == 5 ? 9 : 10;
                    view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, streamingType, path));
                    return;
                }
                MGFileManager.fileExists(path);
                view.loading.set(true);
                MGNativeManager.nativeReceiveRequestIndexView(page);
                view.submitLoader(new MgvGLSurfaceView$MgvLoader(view, page, loadType, path));
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * ストリーミング時、指定ページが現在表示中のページかどうかを返します。
     */
    static boolean isDisplayedPage(MgvGLSurfaceView view, int page) {
        // Outside streaming mode this always returns false.
        if (view.viewerActivity.isStreaming) {
            if (view.viewerActivity.isSinglePageMode() && page == MGNativeManager.getCurrentPage()) {
                return true;
            }
            int current = MGNativeManager.getCurrentPage();
            // In display mode 1 a page counts if it is the current page or the one after it. With
            // current page 4, both 4 and 5 match. In every other mode only the current page
            // matches.
            if (view.nativeGetDisplayMode() == 1 && (page - 1 == current || page == current)
                    || view.nativeGetDisplayMode() != 1 && page == current) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleans up only when no load is in progress, and reports whether it did. All loaded-page
     * records are cleared along with the native panes.
     */
    static boolean cleanUpAllPanes(MgvGLSurfaceView view) {
        if (!view.loading.get()) {
            MGNativeManager.nativeCleanUpAllPane();
            view.viewerActivity.pageManager.clearLoaded(-1);
            return true;
        }
        return false;
    }

    /**
     * Skips the GL pause and resume in the next onPause/onResume pair; always returns false.
     */
    static boolean disableGLPause(MgvGLSurfaceView view) {
        view.useGLPause = false;
        return false;
    }

    /**
     * Repeats the constructor's native setup under the write lock. It is the counterpart of
     * finalizeWindow, which releases the native side again.
     */
    static void initializeWindow(MgvGLSurfaceView view) {
        writeLock.lock();
        try {
            MGNativeManager.acquireNative();
            view.nativeWindowInitialize(view.viewerActivity.getDisplayWidth(), view.viewerActivity.getDisplayHeight());
            view.windowInitialized.set(true);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Makes the next simple-view requests load the common pane first; always returns true.
     */
    static boolean startCommonPaneLoading(MgvGLSurfaceView view) {
        view.commonPaneLoading = true;
        return true;
    }

    /**
     * Always returns false.
     */
    static boolean clearPendingLoad(MgvGLSurfaceView view) {
        view.pendingLoad = false;
        return false;
    }

    /**
     * Does nothing unless a load is in progress. loading is cleared last, so new requests stay
     * blocked until loading state 2 is set and a render is scheduled.
     */
    static void finishLoading(MgvGLSurfaceView view) {
        if (view.loading.get()) {
            view.viewerActivity.viewManager.setLoadingState(2);
            view.handler.scheduleRender(0, false);
            view.loading.set(false);
        }
    }
    
    /**
     * Key presses are never consumed on the way down; all key handling happens in onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	return false;
    }

    /**
     * Back first closes whatever is open on top, checking in order the primary web view, the
     * secondary web view, then the menu. Only if none is shown do the per-display-mode mappings
     * below apply. Keys not matched return false.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
    	// [キー]戻るキー
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Back is passed to the shown web view itself, not handled by the viewer.
			if(viewerActivity.viewManager.hasPrimaryWebView() && viewerActivity.viewManager.getPrimaryWebView().view.isShown())
			{
				viewerActivity.viewManager.getPrimaryWebView().handleKeyUp(keyCode, event);
				return true;
			}
			if(viewerActivity.viewManager.hasSecondaryWebView() && viewerActivity.viewManager.getSecondaryWebView().view.isShown())
			{
				viewerActivity.viewManager.getSecondaryWebView().handleKeyUp(keyCode, event);
				return true;
			}

			if(viewerActivity.viewManager.getViewMenu().isMenuShown())
			{
				viewerActivity.viewManager.getViewMenu().hide();
				return true;
			}
		}
		
    	// In mode 0, center and enter send a type 2 mouse event at the screen center, and left and
    	// right resend handler messages 26 and 27 with no delay.
    	if(0 == this.displayMode)
    	{
    		if(KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
    		{
    			// The center is integer-halved, so a 1080x1920 display gives the point (540, 960).
    			this.handler.sendMouseEvent(viewerActivity.getDisplayWidth()/2, viewerActivity.getDisplayHeight()/2, 2);
    			return true;
    		}
    		if(KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
    		{
    	    	// [キー]左
    			this.handler.resendMessageDelayed(26, 0);
    			return true;
    		}
    		if(KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
    		{
    	    	// [キー]右
    			this.handler.resendMessageDelayed(27, 0);
    			return true;
    		}
    	}
		else if(1 == this.displayMode)
    	{
    		// In mode 1, back behaves like the center key, and the four arrow keys are forwarded
    		// to the handler as key events.
    		if(KeyEvent.KEYCODE_BACK == keyCode)
    		{
    			// [キー]戻るキー
    			this.handler.sendMouseEvent(viewerActivity.getDisplayWidth()/2, viewerActivity.getDisplayHeight()/2, 2);
    			return true;
    		}
    		if(KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
    		{
    	    	// [キー]中心キー
    			this.handler.sendMouseEvent(viewerActivity.getDisplayWidth()/2, viewerActivity.getDisplayHeight()/2, 2);
    			return true;
    		}
    	    if(KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
    	    {
    	    	// [キー]左
    	    	this.handler.sendKeyEvent(keyCode);

    	    	return true;
    	    }
    	    if(KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
    	    {
    	    	// [キー]右

    	    	this.handler.sendKeyEvent(keyCode);

    	    	return true;
    	    }
    	    if(KeyEvent.KEYCODE_DPAD_UP == keyCode)
    	    {
    	    	// [キー]上

    	    	this.handler.sendKeyEvent(keyCode);

    	    	return true;
    	    }
    	    if(KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
    	    {
    	    	// [キー]下

    	    	this.handler.sendKeyEvent(keyCode);

    	    	return true;
    	    }
    	}
		else if(2 == this.displayMode)
		{
			if(KeyEvent.KEYCODE_BACK == keyCode)
			{
				// In mode 2, back sends a type 1 mouse event near the top center, for example
				// (530, 10) on a 1080-pixel-wide display.
				this.handler.sendMouseEvent(viewerActivity.getDisplayWidth()/2 - 10, 10, 1);
				return true;
			}
			if(KeyEvent.KEYCODE_DPAD_UP == keyCode)
			{
				this.handler.sendKeyEvent(keyCode);
				return true;
			}
			if(KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
			{
				this.handler.sendKeyEvent(keyCode);
				return true;
			}
		}
		else if(7 == this.displayMode || 9 == this.displayMode)
		{
			if(KeyEvent.KEYCODE_BACK == keyCode)
			{
				// Back closes the slide show: its controls hide and the view returns to mode 0.
				viewerActivity.viewManager.hideSlideControl();
				this.handler.scheduleAction(0);
				return true;
			}
		}
		else if((10 == this.displayMode || 11 == this.displayMode || 12 == this.displayMode)
				&& KeyEvent.KEYCODE_BACK == keyCode)
		{
			// In modes 10 to 12, back is consumed so it does nothing.
			return true;
		}
		return false;
    }

    /**
     * 現在のコンテンツをネイティブに設定し、表示を開始します。
     * @return true:no error, false:error
     */
    public final synchronized boolean setContents() {
        // synchronized, so two threads cannot set content at the same time. Loaded-page records
        // are cleared before the null check, so they are gone even when this throws.
        ContentsInfo ci = this.viewerActivity.purchaseManager6.getCurrentContentsInfo();
        this.viewerActivity.pageManager.clearLoaded(-1);

        if(ci == null)
            throw new IllegalStateException("MgvGLSurfaceView::setContents() ContentInfo is null");
        
        // If the local images cannot be created, the activity is finished and false returned
        // before anything reaches the native side.
        if( !viewerActivity.purchaseManager6.createLocalImages(ci))
        {
            viewerActivity.finish();
            return false;
        }

        ContentsInfo sizeInfo = viewerActivity.purchaseManager6.getCurrentContentsInfo();
        if(sizeInfo == null)
            throw new IllegalStateException("MgvGLSurfaceView#isNeedDisplayLargeImageResolution() ContentInfo is null");
        
        // Compares the page width with the shorter screen side. In portrait 720x1280 a 600-wide
        // page is smaller, and so is a 700-wide page in landscape 1280x720; either case selects
        // large images.
        boolean isLargeOrigSize =  false;
        if(viewerActivity.getDisplayWidth() < viewerActivity.getDisplayHeight()){
            //縦画面
           if(sizeInfo.pageWidth < viewerActivity.getDisplayWidth()){
               isLargeOrigSize = true;
           }
        }else{
            //横画面
            if(sizeInfo.pageWidth < viewerActivity.getDisplayHeight()){
                isLargeOrigSize = true;
            }
        }

        //等倍画像が画面より小さい場合、または横スクロール使用時は拡大画像を設定する
        if(isLargeOrigSize){
            largeResolution = true;
        }else if(viewerActivity.preference.mUseLandscapeScroll){
            largeResolution = true;
        }

        //nativeへのデータの変換
        byte[]licenseData = MGContentsManager.readLicenseFile(ci.contentPath);
        // The key is the app key string encoded with the platform default charset.
        byte[]key = (byte[])viewerActivity.getAppKey().getBytes();
        if(ci.isPageList)
        {
            //ページリストの場合
            int[] pages = new int[ci.pageList.size()];
            // Copies the boxed Integer list into a plain int array for the native call.
            for (int i = 0; i < ci.pageList.size(); i++) {
                pages[i] = ci.pageList.get(i);
            }

            this.nativeSetContent(pages,
                    ci.numberOfPages, 
                    ci.startPage, 
                    ci.scanDirection, 
                    ci.pageWidth, // pageSize 幅 
                    ci.pageHeight, // pageSize 高さ
                    ci.bitmapWidth, 
                    ci.bitmapHeight, 
                    licenseData, 
                    key);
        }
        else if(viewerActivity.pageManager.isPageMerged())
        {
            //ページ数マージの場合
            ci.numberOfPages = viewerActivity.pageManager.existingPageCount; //ファイルに存在するページ数を取得する
            if(0 >= ci.numberOfPages)
            {
                viewerActivity.finish();
                return false;
            }
            
            if(largeResolution){
                this.nativeSetContent(ci.numberOfPages,
                                    viewerActivity.pageManager.startPage,
                                    ci.scanDirection,
                                    ci.bitmapWidth,
                                    ci.bitmapHeight,
                                    ci.bitmapWidth,
                                    ci.bitmapHeight,
                                    licenseData,
                                    key);
            }else{
                this.nativeSetContent(ci.numberOfPages,
                        viewerActivity.pageManager.startPage,
                        ci.scanDirection,
                        ci.pageWidth,
                        ci.pageHeight,
                        ci.bitmapWidth,
                        ci.bitmapHeight,
                        licenseData,
                        key);
            }
            // A stored resume page is applied only when it lies in [0, numberOfPages). Otherwise
            // the page the native side chose from startPage stays current.
            int resumePage  = this.getResumePage();
            if(resumePage >= 0 && resumePage < ci.numberOfPages){
                MGNativeManager.setCurrentPage(resumePage);
            }
        }
        else
        {
	        if (largeResolution) {
	           this.nativeSetContent(ci.numberOfPages,
	                ci.startPage,
	                ci.scanDirection,
	                ci.bitmapWidth,
	                ci.bitmapHeight,
	                ci.bitmapWidth,
	                ci.bitmapHeight,
	                licenseData,
	                key);
	        }
	        else {
	            this.nativeSetContent(ci.numberOfPages,
	                ci.startPage,
	                ci.scanDirection,
	                ci.pageWidth,
	                ci.pageHeight,
	                ci.bitmapWidth,
	                ci.bitmapHeight,
	                licenseData,
	                key);
	        }
	        
            // Content that is neither a page list nor merged needs the BookInfo from Config.
            // Without it the activity finishes and false is returned.
            BookInfo bookInfo =
                (BookInfo)Config.getInstance().getObject("BookInfo", (Object) null);
            if (bookInfo == null)
            {
				Log.e("PUBLIS", "MgvGLSurfaceView::setContent bookInfo is null");
				viewerActivity.finish();
                return false;
            }
            
            ArrayList<BookMarkListItem> bookmarks = bookInfo.bookmarks;
            
	        // ブックマークリストが取得できていなければ取得する
	        if (bookmarks.isEmpty()) {
	            viewerActivity.databaseManager.loadBookmarks(bookmarks, ci.contentPath);
	            bookInfo.bookmarks = bookmarks;
	        }
	        
            int resumePage  = this.getResumePage();
            if(resumePage >= 0 && resumePage < ci.numberOfPages){
                MGNativeManager.setCurrentPage(resumePage);
            }
        }
        
        // Unregistering first leaves exactly one observer pair registered, even when setContents
        // runs again.
        if(viewerActivity.isStreaming){
            this.unregisterObservers();
            this.registerObservers();
        }
        // The layout is sized from the simple-view dimensions the native side computed from the
        // content just set.
        int width = MGNativeManager.nativeGetSimpleViewWidth();
        int height = MGNativeManager.nativeGetSimpleViewHeight();
        viewerActivity.viewManager.updateLayout(width, height);
        viewerActivity.viewManager.getViewMenu();
        ci.isSpread.booleanValue();
        
        viewerActivity.purchaseManager6.clearCurrentTag();
        viewerActivity.purchaseManager6.clearLinkHistory();
        
        // Restarts prefetching: the next simple-view requests load the common pane, and the page
        // bookkeeping is reset to -2/-1.
        this.commonPaneLoading = true;
        this.lastPage = -2;
        this.currentPage = -1;
        
        WindowUtil.configureWindow(viewerActivity.getWindow(), true);
        
        // Page-list content is locked to portrait; other content follows the activity's own
        // orientation rule.
        if(ci.isPageList)
        {
            //ページリストの場合は縦固定
            viewerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            viewerActivity.updateOrientation();
        }
        
        if(!viewerActivity.isLookInside)
        {//LookInside以外で、以下の処理を行う
            // Contents with link data get an observer for it; others load the layer view for the
            // current page directly.
            if(viewerActivity.purchaseManager6.supportsLinks())
            {
                viewerActivity.purchaseManager6.addObserver(new MgvGLSurfaceView$LinkDataObserver(this));
            }
            else
            {//リンク対応のないコンテンツは規定のリンクを引く
                viewerActivity.viewManager.getLayerView().load(MGNativeManager.getCurrentPage());
            }
        }

        // The first display is started through handler action 12 for page lists and through a
        // render request otherwise.
        if (ci.isPageList) {
            this.handler.scheduleAction(12);
        } else {
            this.handler.scheduleRender(0, true);
        }
        return true;
    }
    
    /**
     * Returns page 1 when nothing is stored. A stored page goes through getReversedPage, the
     * counterpart of the getFilePageNumber call in saveResumePosition.
     */
    final int getResumePage() {
        int resumePage = 1;
        boolean isLI = viewerActivity.isLookInside;
        String contentId = viewerActivity.contentId;
        MGDatabaseManager$ResumePageData resumePageData = ViewerUtil.getResumePageData(
                viewerActivity.databaseManager, isLI, contentId);
        if (resumePageData != null) {
            resumePage = resumePageData.page;
            resumePage = viewerActivity.purchaseManager6.getReversedPage(resumePage);
        }
        return resumePage;
    }
    
    /**
     * The native window is released before the surface is detached. A second release is a no-op,
     * because finalizeWindow checks windowInitialized.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        finalizeWindow();
        super.onDetachedFromWindow();
    }

    /**
     * Steps run in this order: drop streaming observers, pause loading and GL (unless disabled),
     * clear the layer selection, then save Config. Save errors are only printed.
     */
    @Override
    public void onPause()
    {
        unregisterObservers();

        if(useGLPause){
            pauseGL();
        }

        viewerActivity.viewManager.getLayerView().selectedIndex = -1;
        //設定保存
        try {
            Config.getInstance().save();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Before another content's viewer is opened through a URI, the current page is kept as the
     * resume position.
     */
    final void prepareForLeaving() {
        // Saves the page the native side reports as current.
        saveResumePosition(MGNativeManager.getCurrentPage());
    }

    /**
     * After the GL context was recreated, no page counts as requested yet.
     */
    final void clearRequestHistory() {
        // Unlike setContents, this uses -1, not -2, and leaves commonPaneLoading unchanged.
        lastPage = -1;
    }

    /**
     * A load left pending resumes from the start: the next simple-view requests load the common
     * pane first, as after setContents.
     */
    final void setInitialPrefetchSection() {
        pendingLoad = false;
        commonPaneLoading = true;
        lastPage = -2;
    }

    /**
     * GLSurfaceViewを一時停止させます。
     */
    final void pauseGL()
    {
        // The loader executor is shut down, and its loads get up to about a second to finish,
        // before GLSurfaceView pauses its render thread.
        stopLoaderThread();
        super.onPause();
    }
    
    /**
     * Stores the file page number for the display page; the other record fields are -1 or null.
     */
    final void saveResumePosition(int lastPage) 
    {
        int filePage = viewerActivity.purchaseManager6.getFilePageNumber(lastPage);

        MGDatabaseManager$ResumePageData resumePageData = new MGDatabaseManager$ResumePageData(-1, filePage, -1, -1, null);
        ViewerUtil.saveResumePageData(
                viewerActivity.databaseManager,
                viewerActivity.isLookInside, 
                viewerActivity.contentId, 
                resumePageData);
    }
    
    @Override
    public void onResume()
    {
        // If disableGLPause skipped the GL pause, the resume is skipped too, and the flag is then
        // armed again for the next pause.
        if (useGLPause) {
            resumeGL();
        }
        // After the activity has resumed, no page counts as requested, so the current page is
        // loaded again.
        if(viewerActivity.isResumed){
            lastPage = -1;
        }
        useGLPause = true;

        // Streaming observers dropped in onPause are registered again here.
        if(viewerActivity.isStreaming){
            registerObservers();
        }
        if (endFunction != null) {
            endFunction.showIfHidden();
        }
        if (enquete != null) {
            enquete.showIfHidden();
        }
    }

    /**
     * false skips the GL pause and resume in the next onPause/onResume pair; onResume sets it back
     * to true.
     */
    public void setUseGLPause(boolean useGLPause) {
        this.useGLPause = useGLPause;
    }

    /**
     * A new loader executor exists before the GL render thread resumes, so requests made from
     * rendering can be submitted.
     */
    final void resumeGL()
    {
    	startLoaderThread();
        super.onResume();
    }
    
    /**
     * GLSurfaceViewに関する終了処理を行います。
     */
    public final void finalizeWindow()
    {
        // OpenGL解放
    	writeLock.lock();
    	// windowInitialized makes teardown happen at most once per initialization. The write lock
    	// keeps requests out while the native window is released.
    	try {
    		if(!windowInitialized.get())
    			return;
    		windowInitialized.set(false);

    		nativeWindowFinalize();
    		this.fileManager = null;

    		MGNativeManager.releaseNative();
    	} finally {
    		writeLock.unlock();
    	}
    }

    /**
     * After a surface change, any shown web view panel is hidden and its page index kept as the
     * handler's pending page; with no panel shown the pending page is -1. Without content info the
     * pending page is left as it was.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	super.surfaceChanged(holder, format, width, height);
    	
		if(viewerActivity.purchaseManager6 != null && viewerActivity.purchaseManager6.hasContentsInfo())
		{
		    if (viewerActivity.viewManager.hasPrimaryWebView() && viewerActivity.viewManager.getPrimaryWebView().view.isShown()) {
		        viewerActivity.viewManager.getPrimaryWebView().hidePanel(false);
		        this.handler.pendingPage = viewerActivity.viewManager.getPrimaryWebView().pageIndex;
		    } else if (viewerActivity.viewManager.hasSecondaryWebView() && viewerActivity.viewManager.getSecondaryWebView().view.isShown()) {
		        viewerActivity.viewManager.getSecondaryWebView().hidePanel(false);
                this.handler.pendingPage = viewerActivity.viewManager.getSecondaryWebView().pageIndex;
		    }
		    else {
		        this.handler.pendingPage = -1;
		    }
		}
    }

    /**
     * A task submitted after shutdown is dropped, and loading is cleared so callers that set it
     * are not blocked forever.
     */
    private void submitLoader(final MgvGLSurfaceView$MgvLoader task)
    {
    	executorLock.lock();
    	try {
    		if (loaderExecutor.isShutdown()) {
    			loading.set(false);
    			return;
    		}
    		loaderExecutor.execute(task);
    	} finally {
    		executorLock.unlock();
    	}
    }
    
    /**
     * スレッドの終了とタイムアウト処理
     * loaderExecutor を shutdownNow() した後に、実効されます。
     */
    final void waitForLoaders()
    {
        // loading が無くなるまで待つ、ただし無限待ちは怖いので制限時間
        // つき
        int count = 10;  // 1秒待つ (100ms * 10 = 1s)
        // Polls every 100 ms. After ten polls (about one second) it forces loading to false, which
        // ends the loop even if a loader is still running. An interrupt is printed and polling
        // goes on.
        while (loading.get())
        {
            Thread.yield();
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if(--count == 0)
            {
                // タイムアウトしたのでロック状態解除
                loading.set(false);
            }
        }
    }
    
    /**
     * The fields are set to null so registerObservers will create and register new instances.
     */
    final void unregisterObservers() {
        if(streamingObserver != null){
            viewerActivity.streamingObserver.unregisterObserver(streamingObserver);
            streamingObserver = null;
        }
        if(streamingObserverAlt != null){
            viewerActivity.streamingObserver.unregisterObserver(streamingObserverAlt);
            streamingObserverAlt = null;
        }
    }
    
    /**
     * Only missing observers are created, so repeated calls never register the same pair twice.
     */
    private void registerObservers() {
        if(streamingObserver == null){
            streamingObserver = new MgvGLSurfaceView$StreamingDataSetObserver(this);
            viewerActivity.streamingObserver.registerObserver(streamingObserver);
        }
        if(streamingObserverAlt == null){
            streamingObserverAlt= new MgvGLSurfaceView$StreamingDataSetObserver(this);
            viewerActivity.streamingObserver.registerObserver(streamingObserverAlt);
        }
    }
    
    /**
     * Each call creates a new single-thread executor whose thread is named "MgvListLoaderThread",
     * asks for a 256 KB stack and runs at minimum priority.
     */
    final void startLoaderThread() {
        executorLock.lock();
        try {
            loaderExecutor = Executors.newSingleThreadExecutor(
                    new ThreadFactory() {
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(
                                    null, r, "MgvListLoaderThread", 256 *1024);
                            t.setPriority(Thread.MIN_PRIORITY);
                            return t;
                        }
                    });
        } finally {
            executorLock.unlock();
        }

    }

    /**
     * shutdownNow interrupts the running loader and discards queued ones. The wait runs after
     * executorLock is released, so a concurrent submitLoader is not stuck on the lock and sees the
     * executor shut down.
     */
    final void stopLoaderThread() {
        executorLock.lock();
        try {
            if (loaderExecutor == null) return;
            loaderExecutor.shutdownNow();
        } finally {
            executorLock.unlock();
        }
        waitForLoaders();
    }

    /**
     * The resume page is saved first, while the native window is still initialized, then observers
     * are dropped, loading stopped and the native window released.
     */
    final void shutdownAll() {
        // 終了時も現在ページを保存しておく
        int filePage = MGNativeManager.getCurrentPage();
        this.saveResumePosition(filePage);
        
        unregisterObservers();
        stopLoaderThread();
        finalizeWindow();

    }
}
