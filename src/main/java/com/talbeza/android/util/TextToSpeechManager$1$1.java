/*
 * Receives utterance progress from the speech engine on newer API levels and, only while the
 * manager is ready, broadcasts each finished utterance through notifySpeakCompleted; start and
 * error events are ignored.
 */
package com.talbeza.android.util;

import android.speech.tts.UtteranceProgressListener;

class TextToSpeechManager$1$1 extends UtteranceProgressListener {
    final TextToSpeechManager$1 outer;

    TextToSpeechManager$1$1(TextToSpeechManager$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onDone(String utteranceId) {
        // ready is cleared by shutdown, so completions that arrive afterwards are not broadcast.
        if (outer.manager.ready) {
            TextToSpeechManager.notifySpeakCompleted(outer.manager, utteranceId);
        }
    }

    @Override
    public void onError(String utteranceId) {
    }

    @Override
    public void onStart(String utteranceId) {
    }
}
