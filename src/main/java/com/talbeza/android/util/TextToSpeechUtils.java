/*
 * Non-instantiable class holding a static map from each text-to-speech locale to a Boolean state.
 */
package com.talbeza.android.util;

import com.talbeza.android.sh_bleach.viewer.common.ViewerConfig$TextToSpeechLocale;

import java.util.HashMap;

public class TextToSpeechUtils {
	private TextToSpeechUtils() {

	}

	private static HashMap<ViewerConfig$TextToSpeechLocale, Boolean> localeStates = new HashMap<ViewerConfig$TextToSpeechLocale, Boolean>();


}
