/*
 * Stand-in for com.google.android.gcm.GCMRegistrar, the client helper of Google Cloud Messaging
 * (gcm.jar from the Android SDK extras), outside code that no package registry serves. Only the
 * members GCMManager calls are here. There is no GCM service behind it: register() records
 * nothing and the device never gets a registration id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** The registration id this device holds; always "" (not registered). */
	public static String getRegistrationId(Context context) {
		return "";
	}

	/** Asks GCM to register the device for the given senders; nothing answers here. */
	public static void register(Context context, String... senderIds) {
		Log.i("GCMRegistrar", "stand-in: no GCM service, registration not sent");
	}
}
