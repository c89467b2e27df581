/*
 * Runs after the next content is prepared. If the activity was waiting to finish after loading, it
 * clears that flag, and when a close after pause is also pending it sends message 5 to uiHandler.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.os.Message;

class ReaderActivity$NextContentListener$1 implements Runnable {
    final  ReaderActivity$NextContentListener outer;

    ReaderActivity$NextContentListener$1(ReaderActivity$NextContentListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.activity.finishAfterLoad) {
            // The flag is cleared before sending, so a second run does not send the message again.
            this.outer.activity.finishAfterLoad = false;
            if (this.outer.activity.closingAfterPause) {
                Message localMessage = new Message();
                localMessage.what = 5;
                this.outer.activity.uiHandler.sendMessage(localMessage);
            }
        }
    }
}
