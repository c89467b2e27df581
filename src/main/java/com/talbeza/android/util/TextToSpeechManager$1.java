/*
 * Handles the speech engine's initialisation result for the manager. On success it marks the
 * manager ready and attaches the completion listener that suits the API level. On failure it shuts
 * the manager down. In both cases an init-completed broadcast carries the status.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

class TextToSpeechManager$1 implements TextToSpeech.OnInitListener {
    TextToSpeechManager manager;

    TextToSpeechManager$1(TextToSpeechManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInit(int status) {
        // Locks the manager, the same monitor its synchronized init uses.
        synchronized (manager) {
            // The context is read before a failing status runs shutdown, which nulls
            // manager.context; without this early read the failure broadcast would be skipped.
            Context context = manager.context;

            if (status != TextToSpeech.SUCCESS) {
                manager.shutdown();
            } else {
                TextToSpeechManager.markInitialized(manager);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    manager.tts.setOnUtteranceProgressListener(new TextToSpeechManager$1$1(this));
                } else {
                    manager.tts.setOnUtteranceCompletedListener(new TextToSpeechManager$1$2(this));
                }
            }

            TextToSpeechManager.notifyInitCompleted(context, status);
        }
    }
}
