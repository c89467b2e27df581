/*
 * Runs when the viewer's content check ends. It broadcasts ACTION_CLOSE_ACTIVITY, addressed only
 * to this app's package, so other screens listening for it can close, and then it finishes this
 * activity.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.content.Intent;

import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener;

class ReaderActivity$ContentCheckListener implements ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener {
    final ReaderActivity activity;

    ReaderActivity$ContentCheckListener(ReaderActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFinished() {
        Intent intent = new Intent(ReaderActivity.ACTION_CLOSE_ACTIVITY);
        // setPackage limits delivery of the broadcast to receivers in this app.
        intent.setPackage(this.activity.getPackageName());
        this.activity.sendBroadcast(intent);
        this.activity.finish();
    }
}
