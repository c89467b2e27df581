/*
 * Tells whether a string names the sign-in scene; a null argument throws NullPointerException.
 */
package com.talbeza.android.sh_bleach.preference;

public class AccountAuthUriChecker {
	public static boolean isSignInUri(String uri) {
		return uri.equals("com-access-signin");
	}
}
