/*
 * Applies the outcome that an MGLayerLoader posts from its worker thread, on the thread whose
 * Looper the MGLayerView constructor bound. Message 0 installs the loader's items as the view's
 * current layer items and hands them to the native layer. Message 1 shows an error dialog about
 * the contents.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;

class MGLayerView$15 extends Handler {
    final MGLayerView layerView;

    MGLayerView$15(MGLayerView layerView) {
        super();
        this.layerView = layerView;
    }

    @Override
    public void handleMessage(Message message) {
        AlertDialog dialog;
        AlertDialog.Builder builder;
        MGLayerView$MGLayerLoader loader = (MGLayerView$MGLayerLoader) message.obj;
        // results of an outdated page load are dropped
        if (this.layerView.currentPage == loader.page && !this.layerView.activity.isFinishing()) {
            switch (message.what) {
                // The loader's own list replaces layerItems. The previous list object was already
                // emptied by clear() in load().
                case 0: {
                    this.layerView.layerItems = loader.items;
                    if (this.layerView.layerItems.size() > 0) {
                        this.layerView.active = true;
                        this.layerView.selectedIndex = -1;
                        // Item selection starts over for the new page. A render is scheduled only
                        // when the native call reports success.
                        if (MGNativeManager.nativeLayerViewSetLayerItems(this.layerView.layerItems
                                .toArray(), loader.page)) {
                            this.layerView.activity.glSurfaceView.handler.scheduleRender(0, false);
                        }

                        break;
                    }

                    // An empty page never sets active, so every touch entry point keeps returning
                    // false. Only the sound state is refreshed for the new page.
                    this.layerView.restartSound();
                    break;
                }
                case 1: {
                    builder = new AlertDialog.Builder(this.layerView.activity);
                    builder.setMessage(R.string.MGV_DLG_MSG_ERRORCONTENTS).setPositiveButton(android.R.string.ok, null);
                    builder.setCancelable(false);
                    dialog = builder.create();
                    MGDialogManager.disableBackKey(dialog);
                    MGDialogManager.registerDialog(dialog, this.layerView.activity);
                    dialog.show();
                    // The dialog cannot be cancelled and the back key is disabled, so only the OK
                    // button closes it.
                    this.layerView.selectedIndex = -1;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
