/*
 * Stand-in for what the host lacks: Robolectric's text-to-speech engine never gets ready (it calls no onInit).
 * Here the engine is ready as a device's is once it has bound: it calls onInit(SUCCESS) on the main looper,
 * then takes speak calls as Robolectric's does (its utterance progress listener hears start and done), and
 * keeps the text spoken in order, which the start's screen print shows.
 */
package nativestubs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

@Implements(TextToSpeech.class)
public class ShadowReadyTextToSpeech extends ShadowTextToSpeech {
    /** Every text spoken, oldest first; guarded by itself. */
    private static final List<String> spoken = new ArrayList<>();

    @Implementation
    @Override
    protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
            String packageName, boolean useFallback) {
        super.__constructor__(context, listener, engine, packageName, useFallback);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isShutdown()) {
                    listener.onInit(TextToSpeech.SUCCESS);
                }
            });
        }
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        int result = super.speak(text, queueMode, params, utteranceId);
        if (result == TextToSpeech.SUCCESS) {
            synchronized (spoken) {
                spoken.add(text.toString());
            }
        }
        return result;
    }

    /** The texts spoken since the app started, oldest first. */
    public static List<String> spoken() {
        synchronized (spoken) {
            return new ArrayList<>(spoken);
        }
    }

    @Resetter
    public static void reset() {
        ShadowTextToSpeech.reset();
        synchronized (spoken) {
            spoken.clear();
        }
    }
}
