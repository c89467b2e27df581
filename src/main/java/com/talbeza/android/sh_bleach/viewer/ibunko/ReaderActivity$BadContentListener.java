package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.nfbookreader.PageView$BadContentListener;

class ReaderActivity$BadContentListener implements PageView$BadContentListener {

    final ReaderActivity activity;

    ReaderActivity$BadContentListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public final void onBadContent() {
        // This is ignored unless resumed is set. The handling runs on the UI thread because it
        // shows dialogs.
        if (this.activity.resumed)
            this.activity.runOnUiThread(new ReaderActivity$BadContentListener$1(this));
    }
}
