/*
 * Process-wide holder of a single TextToSpeech engine. init creates the engine once with the
 * application context, and the engine reports back asynchronously. Only a successful result sets
 * ready, which gates both speak and the completion broadcasts. Results reach the app as
 * package-scoped broadcasts for init completion and for each finished utterance. shutdown detaches
 * listeners, stops and releases the engine and clears the context, after which init can build a
 * new engine.
 */
package com.talbeza.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

public class TextToSpeechManager {

	private static TextToSpeechManager instance = null;

	Context context;
	public TextToSpeech tts;
	/**
	 * Set by markInitialized after successful init and cleared by shutdown; volatile so a write
	 * made in the init callback is seen by speak and the utterance listeners.
	 */
	public volatile boolean ready = false;
	boolean initialized = false;

	private TextToSpeechManager() {
	}

	public static TextToSpeechManager getInstance() {
		// The instance is created on the first request and returned to every later caller.
		if (instance == null) {
			instance = new TextToSpeechManager();
		}
		return instance;
	}

	public final synchronized void init(Context context) {
		// A repeated init is ignored while an engine exists; the application context is kept
		// rather than the caller's context.
		if (tts == null) {
			this.context = context.getApplicationContext();
			tts = new TextToSpeech(this.context, new TextToSpeechManager$1(this));
		}
	}

	static void notifyInitCompleted(Context context, int status) {
		if (context != null) {
			Intent intent = new Intent("com.talbeza.android.sh_bleachTextToSpeechManager.ACTION_INIT_COMPLETED");
			// setPackage limits delivery to receivers in this app's package.
			intent.setPackage(context.getPackageName());
			intent.putExtra("com.talbeza.android.sh_bleachTextToSpeechManager.INIT_STATUS", status);
			context.sendBroadcast(intent);
		}
	}

	static void notifySpeakCompleted(TextToSpeechManager manager, String utteranceId) {
		// After shutdown the context is null, so no broadcast is sent.
		if (manager.context != null) {
			Intent intent = new Intent("com.talbeza.android.sh_bleachTextToSpeechManager.ACTION_SPEAK_COMPLETED");
			intent.setPackage(manager.context.getPackageName());
			intent.putExtra("com.talbeza.android.sh_bleachTextToSpeechManager.NAME_UTTERANCE_ID",
					utteranceId);
			manager.context.sendBroadcast(intent);
		}
	}

	static boolean markInitialized(TextToSpeechManager manager) {
		manager.ready = true;
		return true;
	}

	public final void speak(String text, HashMap<String, String> params) {
		if (ready){
			// QUEUE_ADD appends to speech already queued instead of interrupting it, and calls
			// made before ready are dropped without notice.
			tts.speak(text, TextToSpeech.QUEUE_ADD, params);
		}
	}

	public final void shutdown() {
		ready = false;
		initialized = false;
		if (tts != null) {
			// The listener is detached with the same setter that onInit chose for this API level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				tts.setOnUtteranceProgressListener(null);
			} else {
				tts.setOnUtteranceCompletedListener(null);
			}
			tts.stop();
			tts.shutdown();
			// Nulling tts lets a later init create a new engine.
			tts = null;
		}
		context = null;
	}

}
