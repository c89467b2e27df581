/*
 * Runs on the UI thread with the two text pieces fetched by ReaderActivity$ReadAloudTask and
 * queues them on the TTS manager. First it drops any pending message 18 and posts a new one 1000
 * ms ahead, so that message fires one second after the latest call.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import java.util.Arrays;
import java.util.HashMap;

class ReaderActivity$ReadAloudTask$1 implements Runnable {
    final ReaderActivity$ReadAloudTask outer;
    final String[] texts;

    ReaderActivity$ReadAloudTask$1(ReaderActivity$ReadAloudTask outer, String[] strings) {
        this.outer = outer;
        this.texts = strings;
    }

    @Override
    public void run() {
        if (!this.outer.activity.isFinishing()) {
            this.outer.activity.uiHandler.removeMessages(18);
            this.outer.activity.uiHandler.sendEmptyMessageDelayed(18, 1000L);
            ReaderActivity.clearFirstPass(this.outer.activity);
            // Speaks when no page move was flagged, or when the task's flag is false. Either way
            // pageMoved is cleared here.
            if ((!this.outer.activity.pageMoved) || (!this.outer.flag)) {
                this.outer.activity.pageMoved = false;
                // Speak only if the view still shows the positions the texts were fetched for
                if ((this.outer.activity.readAloudActive) && (Arrays.equals(this.outer.positions, this.outer.activity.pageView.getCurrentPositions()))) {
                    // restorePos records the page being read. Message 3 restarts reading only when
                    // the view returns to this page.
                    this.outer.activity.restorePos = this.outer.activity.pageView.contentOperator.targetPage;
                    // The current time in milliseconds becomes the utterance id. Only the first
                    // piece carries it, and the second is queued without parameters.
                    this.outer.activity.readAloudText = Long.toString(System.currentTimeMillis());
                    HashMap<String, String> localHashMap = new HashMap<>();
                    localHashMap.put("utteranceId", this.outer.activity.readAloudText);
                    this.outer.activity.ttsManager.speak(this.texts[0], localHashMap);
                    this.outer.activity.ttsManager.speak(this.texts[1], null);
                }
            }
        }
    }
}
