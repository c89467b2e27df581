/*
 * Holds the latest streaming request (path, page and type) from the loader and acts on it once
 * when the observed data set reports a change. onChanged ignores the call when no request is held,
 * when the view is closing, or when addRecentPage rejects the path. Otherwise, under readLock, a
 * type 1 request notifies native code of a wide pane update and clears that page's loaded mark.
 * The request is then cleared and handler message 9 is scheduled with value 50. Both methods are
 * synchronized, so a request cannot change while onChanged is running.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.database.DataSetObserver;

import com.talbeza.android.sh_bleach.common.MGNativeManager;

class MgvGLSurfaceView$StreamingDataSetObserver extends DataSetObserver {
    final MgvGLSurfaceView view;
    private int    type;
    private String path;
    private int    page;

    public MgvGLSurfaceView$StreamingDataSetObserver(MgvGLSurfaceView view) {
        super();
        this.view = view;
        path = null;
        page = -1;
        type = -1;
    }

    // データセット更新要求
    public final synchronized void setRequest(String path, int page, int type) {
        // Replaces the stored request only when some field differs; the path is copied, so a null
        // path throws NullPointerException.
        if ((this.page != page) || (null == this.path) || (!this.path.equals(path)) || (this.type != type)) {
            this.path = new String(path);
            this.page = page;
            this.type = type;
        }
    }

    @Override // DataSetObserver
    public synchronized void onChanged() {
        if ((null == path) || (-1 == page) || (-1 == type)) {
            return; // データセットの変更があったことが通知されたが、更新要求がなかったときは何もしない
        }
        if (view.closing.get()) {
            return; // 閉じる処理に入っている場合は終了
        }
        if (!view.viewerActivity.addRecentPage(path)) {
            return;
        }

        MgvGLSurfaceView.readLock.lock();
        try {
            if (!view.windowInitialized.get()) {
                return;
            }

            if (type == 1) {
                MGNativeManager.notifyWidePaneUpdate(page);
                view.viewerActivity.pageManager.clearLoaded(page);
            }

            // 情報をクリア
            path = null;
            page = -1;
            type = -1;

            view.handler.scheduleWithValue(9, 50);
        } finally {
            MgvGLSurfaceView.readLock.unlock();
        }
    }
}
