/*
 * Receives callbacks from the end-of-book function. Completing closes its dialog and finishes the
 * activity, and opening another content closes the dialog and starts the next viewer. Links, URLs,
 * dismiss and errors are left unhandled.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.os.Bundle;

import com.talbeza.android.sh_bleach.viewer.common.EndFunction$RequestInterface;

class ReaderActivity$EndFunctionRequest implements EndFunction$RequestInterface {
    final  ReaderActivity activity;

    ReaderActivity$EndFunctionRequest(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onDismiss() {}

    @Override
    public final void onComplete() {
        // The dialog is dismissed and the reference cleared before the activity finishes, so the
        // end function is not used again.
        this.activity.endFunction.dismissDialog();
        this.activity.endFunction = null;
        this.activity.finish();
    }

    @Override
    public final void openContent(String contentId, Bundle param) {
        this.activity.endFunction.dismissDialog();
        this.activity.endFunction = null;
        ReaderActivity.startNextViewer(this.activity, contentId, param);
    }

    @Override
    public final boolean handleLink(String url) {
        // Returning false reports the link as not handled here.
        return false;
    }

    @Override
    public final boolean handleUrl(String url) {
        return false;
    }
    @Override
    public final void onError() {}
}
