package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.os.Message;

class ReaderActivity$40$1 implements Runnable {
    final  ReaderActivity$40 outer;

    ReaderActivity$40$1(ReaderActivity$40 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // This runs at most once per pending finish. The flag is cleared first, and message 5 is
        // sent only if closingAfterPause is set.
        if (this.outer.activity.finishAfterLoad) {
            this.outer.activity.finishAfterLoad = false;
            if (this.outer.activity.closingAfterPause) {
                Message localMessage = new Message();
                localMessage.what = 5;
                this.outer.activity.uiHandler.sendMessage(localMessage);
            }
        }
    }
}
