/*
 * Listener for the confirmation dialog that dispatchEvent shows for a tel URL containing "+". A
 * confirmed choice passes the URL to the surface handler's showAlert; a cancel does nothing.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import com.talbeza.android.sh_bleach.common.MGDialogManager$TwinBtnAlertDlgListener;

class MGLayerView$16 implements MGDialogManager$TwinBtnAlertDlgListener {
    final MGLayerView layerView;
    final String telUrl;

    MGLayerView$16(MGLayerView layerView, String telUrl) {
        this.layerView = layerView;
        this.telUrl = telUrl;
    }

    @Override
    public final void onResult(boolean confirmed) {
        if (confirmed) {
            this.layerView.activity.glSurfaceView.handler.showAlert(this.telUrl);
        }
    }
}
