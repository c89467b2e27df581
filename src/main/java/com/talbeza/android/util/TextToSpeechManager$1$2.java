/*
 * Completion listener used below API 15: each completed utterance id is broadcast, but only while
 * the manager is ready.
 */
package com.talbeza.android.util;

import android.speech.tts.TextToSpeech;

class TextToSpeechManager$1$2 implements TextToSpeech.OnUtteranceCompletedListener {
    final TextToSpeechManager$1 outer;

    TextToSpeechManager$1$2(TextToSpeechManager$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (outer.manager.ready) {
            TextToSpeechManager.notifySpeakCompleted(outer.manager, utteranceId);
        }
    }
}
