/*
 * Runs one image-load request on a background thread. It takes the shared read lock and gives up
 * if the view window is not initialized or is closing. Otherwise, depending on mode, it reads a
 * page image or a bundled placeholder resource and hands the bytes to the native engine, or it
 * passes the request on to a streaming observer. Encrypted content paths are checked with
 * verifyContent before they are read, and each direct hand-off to native code is followed by
 * requestRender so the GL thread redraws. Modes 1 and 7 also track per-page loaded state through
 * the page manager and may fill the pane at page + 1.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

class MgvGLSurfaceView$MgvLoader implements Runnable {
    /**
     * Owning surface view; it supplies the activity, its managers, both streaming observers and
     * the flags checked at the start of run.
     */
    final MgvGLSurfaceView view;
    private final int page;
    /**
     * Selects the branch in run; values outside 0–10 fall through to default and do nothing.
     */
    private final int mode;
    /**
     * Not final because mode 1 reassigns it to the second-pane path; run's finally block sets it
     * to null.
     */
    private String path;

    MgvGLSurfaceView$MgvLoader(MgvGLSurfaceView view, final int page, final int mode, final String path) {
        this.view = view;
        this.page = page;
        this.mode = mode;
        // Copies the argument, so a null path throws NullPointerException here; callers pass an
        // empty string instead to ask for a placeholder image in modes 1 and 2.
        this.path = new String(path);
    }

    @Override
    public void run() {
        // The same static readLock is held by the renderer callbacks and the streaming observer;
        // it is released in the finally block at the end of run.
        MgvGLSurfaceView.readLock.lock();
        try {
            // Clears the loading flag before leaving, so the view does not stay marked as loading
            // when nothing was done.
            if (!view.windowInitialized.get() || view.closing.get()) {
                view.loading.set(false);
                return;
            }

            // 画像データをnativeに渡す
            switch (mode) {
                // Mode 0 sends a verified encrypted file to the simple pane at index page; if
                // verification fails, it returns with nothing passed to native code and no redraw.
                case 0:
                    if (!view.viewerActivity.verifyContent(path)) {
                        return;
                    }
                    MGNativeManager.setSimplePaneEncrypted(MGFileManager.readFileBytes(path), page);
                    view.requestRender();
                    break;
                // Mode 1 fills the wide pane for page unless the page manager already marks that
                // page as loaded; an empty path substitutes the dummy_large resource, which is
                // passed without encryption.
                case 1: {
                    if (!view.viewerActivity.pageManager.isLoaded(page)) {
                        // pathが空の場合、ダミーの画像をnativeに渡す
                        if (path.length() == 0) {
                            String filepath = view.viewerActivity.purchaseManager6.getResourcePath("dummy_large");
                            FileInputStream input = null;
                            BufferedInputStream buffreader = null;
                            // An IOException from opening or reading propagates to the outer catch
                            // after both streams are closed; failures on close are only printed.
                            try {
                                input = new FileInputStream(filepath);
                                buffreader = new BufferedInputStream(input);
                                MGNativeManager.setWidePane(MGFileManager.readAllBytes(buffreader), page);
                            } finally {
                                if (null != buffreader) {
                                    try {
                                        buffreader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (null != input) {
                                    try {
                                        input.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            if (!view.viewerActivity.verifyContent(path)) {
                                return;
                            }
                            MGNativeManager.setWidePaneEncrypted(MGFileManager.readFileBytes(path), page);
                        }
                    }
                    // The pane at page + 1 is filled only when the native display mode is 1. Its
                    // path is tried in order: the physical page's image path, then the last page
                    // path, then an empty string that selects the placeholder. Example: for page
                    // 4, toPhysicalPage(4) gives phy, and getImagePath(phy, 1) is tried first.
                    if (1 == view.nativeGetDisplayMode() && !view.viewerActivity.pageManager.isLoaded(page)) { // 見開き表示なら右のページもロードする
                        int phy = view.viewerActivity.pageManager.toPhysicalPage(page);
                        path = view.viewerActivity.purchaseManager6.getImagePath(phy, 1);
                        // A false result from addRecentPage moves on to the next candidate path.
                        if (!view.viewerActivity.addRecentPage(path)) {
                            path = view.viewerActivity.purchaseManager6.getLastPagePath(); // 一番最後のページ
                            if (!view.viewerActivity.addRecentPage(path)) {
                                path = new String("");
                            }
                        }
                        // pathが空の場合、ダミーの画像をnativeに渡す
                        if (path.length() == 0) {
                            String filepath = view.viewerActivity.purchaseManager6.getResourcePath("dummy_large");
                            FileInputStream input = null;
                            BufferedInputStream buffreader = null;
                            try {
                                input = new FileInputStream(filepath);
                                buffreader = new BufferedInputStream(input);
                                MGNativeManager.setWidePane(MGFileManager.readAllBytes(buffreader), page + 1);
                            } finally {
                                if (null != buffreader) {
                                    try {
                                        buffreader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (null != input) {
                                    try {
                                        input.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            if (!view.viewerActivity.verifyContent(path)) {
                                return;
                            }
                            MGNativeManager.setWidePaneEncrypted(MGFileManager.readFileBytes(path), page + 1);
                        }
                    }
                    // Set even when the display mode skipped the second pane, so a later mode-1
                    // request for the same page skips both native loads but still redraws.
                    view.viewerActivity.pageManager.setLoaded(page);
                    view.requestRender();
                    break;
                }
                // Mode 2 feeds the common pane. With an empty path it picks a placeholder: a
                // loading_ resource for page 0 and a dummy_ resource for any other page, with the
                // large or middle variant chosen by largeResolution. Example: page 0 on a
                // large-resolution view uses loading_large, and page 3 on a normal view uses
                // dummy_middle.
                case 2:
                    // pathが空の場合、ダミーの画像をnativeに渡す
                    if (path.length() == 0) {
                        String filepath = null;
                        if (0 == page) {
                            if (view.largeResolution) {
                                filepath = view.viewerActivity.purchaseManager6.getResourcePath("loading_large");
                            } else {
                                filepath = view.viewerActivity.purchaseManager6.getResourcePath("loading_middle");
                            }
                        } else {
                            if (view.largeResolution) {
                                filepath = view.viewerActivity.purchaseManager6.getResourcePath("dummy_large");
                            } else {
                                filepath = view.viewerActivity.purchaseManager6.getResourcePath("dummy_middle");
                            }
                        }
                        FileInputStream input = null;
                        BufferedInputStream buffreader = null;
                        try {
                            input = new FileInputStream(filepath);
                            buffreader = new BufferedInputStream(input);
                            // Reads the number of bytes the stream reports through available(),
                            // and skips the native call when readBytes returns null.
                            byte[] inputByte = MGFileManager.readBytes(buffreader, buffreader.available());
                            if (null != inputByte) {
                                MGNativeManager.setCommonPane(inputByte, page);
                            }
                        } finally {
                            if (null != buffreader) {
                                try {
                                    buffreader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (null != input) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if (!view.viewerActivity.verifyContent(path)) {
                            return;
                        }
                        MGNativeManager.setCommonPaneEncrypted(MGFileManager.readFileBytes(path), page);
                    }
                    view.requestRender();
                    break;
                // Modes 3, 4 and 5 differ only in the native setter used: the slide pane, the
                // index pane and the index title pane.
                case 3:
                    if (!view.viewerActivity.verifyContent(path)) {
                        return;
                    }
                    MGNativeManager.setSlidePaneEncrypted(MGFileManager.readFileBytes(path), page);
                    view.requestRender();
                    break;
                case 4:
                    if (!view.viewerActivity.verifyContent(path)) {
                        return;
                    }
                    MGNativeManager.nativeSetIndexPaneEncrypted(MGFileManager.readFileBytes(path), page);
                    view.requestRender();
                    break;
                case 5:
                    if (!view.viewerActivity.verifyContent(path)) {
                        return;
                    }
                    MGNativeManager.nativeSetIndexTitlePaneEncrypted(MGFileManager.readFileBytes(path), page);
                    view.requestRender();
                    break;
                // Modes 6, 8, 9 and 10 load nothing here; they store path, page and a request type
                // (0, 3, 5 and 4 respectively) on streamingObserver, which acts on it in
                // onChanged. A null observer makes them do nothing.
                case 6: {
                    MgvGLSurfaceView$StreamingDataSetObserver observer = view.streamingObserver;
                    if (null != observer) {
                        observer.setRequest(path, page, 0);
                    }
                    break;
                }
                // Mode 7 shows loading_large in the wide pane for a page that is not yet loaded,
                // starts a download, and registers a type 1 request with streamingObserverAlt.
                // When that observer's onChanged runs, it notifies native code and clears the
                // loaded mark.
                case 7: {
                    // 見開き表示の場合は右側のページも処理する
                    boolean loaded = view.viewerActivity.pageManager.isLoaded(page);
                    // The download target starts as this page's path and is swapped for the
                    // right-hand path only when addRecentPage rejects that right-hand page.
                    String requestPath = path;
                    if (!loaded) {
                        // 読み込み中の画像をnativeに渡す
                        String filepath = null;
                        FileInputStream input = null;
                        BufferedInputStream buffreader = null;
                        try {
                            filepath = view.viewerActivity.purchaseManager6.getResourcePath("loading_large");
                            input = new FileInputStream(filepath);
                            buffreader = new BufferedInputStream(input);
                            MGNativeManager.setWidePane(MGFileManager.readBytes(buffreader, buffreader.available()), page);
                        } finally {
                            if (null != buffreader) {
                                try {
                                    buffreader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (null != input) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // For the pane at page + 1, a right-hand path accepted by addRecentPage is
                    // verified and loaded encrypted; otherwise the loading placeholder is shown
                    // and that path becomes the download target.
                    if (1 == view.nativeGetDisplayMode()) { // 見開き表示なら右のページもロードする
                        if (!view.viewerActivity.pageManager.isLoaded(page)) {
                            // 見開き右ページ用のpathを取得
                            int phy = view.viewerActivity.pageManager.toPhysicalPage(page);
                            String rightPath = view.viewerActivity.purchaseManager6.getImagePath(phy, 1);
                            if (!view.viewerActivity.addRecentPage(rightPath)) {
                                // 読み込み中の画像をnativeに渡す
                                String filepath = null;
                                FileInputStream input = null;
                                BufferedInputStream buffreader = null;
                                try {
                                    filepath = view.viewerActivity.purchaseManager6.getResourcePath("loading_large");
                                    input = new FileInputStream(filepath);
                                    buffreader = new BufferedInputStream(input);
                                    MGNativeManager.setWidePane(MGFileManager.readBytes(buffreader, buffreader.available()), page + 1);
                                } finally {
                                    if (null != buffreader) {
                                        try {
                                            buffreader.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (null != input) {
                                        try {
                                            input.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                requestPath = rightPath;
                            } else {
                                if (!view.viewerActivity.verifyContent(rightPath)) {
                                    return;
                                }
                                MGNativeManager.setWidePaneEncrypted(MGFileManager.readFileBytes(rightPath), page + 1);
                            }
                        }
                    }
                    // Started on every mode-7 run that gets this far, even when both panes were
                    // already loaded.
                    view.viewerActivity.downloadManager.downloadServiceManager.startFileDownload(view.viewerActivity.contentId, requestPath, false);
                    // データ更新が完了した際のイベントを管理するオブザーバーにデータを渡す
                    MgvGLSurfaceView$StreamingDataSetObserver observer = view.streamingObserverAlt;
                    if (null != observer) {
                        // Registers the original path, not requestPath, with type 1.
                        observer.setRequest(path, page, 1);
                    }
                    view.requestRender();
                    break;
                }
                case 8: {
                    MgvGLSurfaceView$StreamingDataSetObserver observer = view.streamingObserver;
                    if (null != observer) {
                        observer.setRequest(path, page, 3);
                    }
                    break;
                }
                case 9: {
                    MgvGLSurfaceView$StreamingDataSetObserver observer = view.streamingObserver;
                    if (null != observer) {
                        observer.setRequest(path, page, 5);
                    }
                    break;
                }
                case 10: {
                    MgvGLSurfaceView$StreamingDataSetObserver observer = view.streamingObserver;
                    if (null != observer) {
                        observer.setRequest(path, page, 4);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            path = null; // 参照を解放
            MgvGLSurfaceView.readLock.unlock();
        }
    }
}
