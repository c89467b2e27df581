/*
 * When the object is finalized, it hides its view and removes it from the window manager if both
 * are set, then drops the dialog reference.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

public class ProgressToastDialog {
    private Dialog dialog;
    private View view;
    private WindowManager windowManager;

    @Override
    public void finalize() {
        if (view != null && windowManager != null) {
            view.setVisibility(View.GONE);
            windowManager.removeView(view);
        }
        dialog = null;
    }

}
