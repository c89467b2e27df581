/*
 * Worker thread that reads, decrypts and parses the layer file of one page. It posts the result to
 * the layer view's handler as message 0, or as message 1 when anything throws. The handler
 * compares the loader's page with currentPage, so a loader that a newer load has replaced has no
 * effect.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

class MGLayerView$MGLayerLoader extends Thread {
    final MGLayerView layerView;
    ArrayList<MGLayerView$MGLayerItem> items;
    int page;

    public MGLayerView$MGLayerLoader(MGLayerView layerView, int page) {
        super();
        this.layerView = layerView;
        this.items = new ArrayList<MGLayerView$MGLayerItem>();
        this.page = page;
        this.setPriority(Thread.MIN_PRIORITY);
    }

    private void loadPage(int pageNumber) throws IOException, JSONException {
        String path = this.layerView.activity.contentsManager.getImagePath(pageNumber, 5);
        // A missing file, or one that fails verifyContent, leaves the list unchanged instead of
        // reporting an error.
        if (MGFileManager.fileExists(path)) {
            if (!this.layerView.activity.verifyContent(path)) {
            }
            else {
                byte[] content = MGFileManager.readFileBytes(path);
                content = MGNativeManager.decryptContentBytes(content);
                // onload items are kept in full only on the first and last page
                boolean includeOnload = this.layerView.activity.pageManager.isLogicalTailPage(pageNumber,
                        this.layerView.activity.glSurfaceView.nativeGetDisplayMode())
                        || this.layerView.activity.pageManager.isLogicalHeadPage(pageNumber,
                        this.layerView.activity.glSurfaceView.nativeGetDisplayMode());
                MGLayerView.parseLayerItems(content, pageNumber, this.items, includeOnload);
            }
        }
    }

    private void postResult(int what) {
        // Removing queued messages with the same code first means only the latest loader's result
        // stays pending.
        this.layerView.handler.removeMessages(what);
        this.layerView.handler.sendMessage(this.layerView.handler.obtainMessage(what, this));
    }

    @Override
    public void run() {
        this.setName("MGLayerItemLoader - " + this.page);
        try {
            // When the display is wider than it is tall, the following page is loaded as well. Its
            // items come before this page's items in the shared list.
            if (this.layerView.activity.getDisplayHeight() < this.layerView.activity.getDisplayWidth()) {
                this.loadPage(this.page + 1);
            }

            this.loadPage(this.page);
            this.postResult(0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.postResult(1);
        }

        // The count is lowered on the worker thread after posting, balancing the increment made in
        // load().
        this.layerView.loadingCount--;
    }
}
