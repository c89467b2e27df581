package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.PageView$BadContentListener;

class ReaderActivity$43 implements PageView$BadContentListener {

    final ReaderActivity activity;

    ReaderActivity$43(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onBadContent() {
        // This is ignored unless resumed4 is set. The handling runs on the UI thread because it
        // shows dialogs.
        if (this.activity.resumed4)
            this.activity.runOnUiThread(new ReaderActivity$43$1(this));
    }
}
