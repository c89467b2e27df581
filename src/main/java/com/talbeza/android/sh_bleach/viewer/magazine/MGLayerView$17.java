/*
 * Receives the outcome of the next-content check started by prepareNextContent and records it in
 * the layer view. nextContentId becomes the checked id only when the error code is 0 and
 * MGContentsManager returns an online item for it; otherwise it becomes an empty string. It then
 * shows an end function that handleEndFunction deferred, but only while the activity is not
 * finishing and is still on the logical tail page. Finally it drops the task reference.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;

import java.util.ArrayList;

class MGLayerView$17 implements MGLayerView$PrepareNextContentTask$OnResultListener {
    final MGLayerView layerView;
    final ArrayList<MGLayerView$MGLayerItem> items;

    MGLayerView$17(MGLayerView layerView, ArrayList<MGLayerView$MGLayerItem> items) {
        this.layerView = layerView;
        this.items = items;
    }

    @Override
    public final void onResult(int errorCode, String contentId) {
        this.layerView.nextContentChecked = true;
        this.layerView.nextContentId = "";
        if (errorCode == 0) {
            if ((MGContentsManager.getOnlineItem(contentId)) != null) {
                this.layerView.nextContentId = contentId;
            }
        }

        // show the end function that was waiting for this check
        if (this.layerView.pendingEndFunction) {
            this.layerView.pendingEndFunction = false;
            if (!this.layerView.activity.isFinishing() && (this.layerView.activity.pageManager.isLogicalTailPage
                    (MGNativeManager.getCurrentPage(), this.layerView.activity.glSurfaceView
                    .nativeGetDisplayMode()))) {
                this.layerView.handleEndFunction(this.items);
            }
        }

        this.layerView.nextContentTask = null;
    }
}
