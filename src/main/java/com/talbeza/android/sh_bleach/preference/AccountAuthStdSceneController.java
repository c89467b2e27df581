/*
 * Maps a scene name taken from intent extras to a scene handler class and pushes a new instance
 * onto the scene stack. The name comes from the start-scene extra, then the data extra, and
 * defaults to the sign-in scene; unknown names also fall back to sign-in. openScene ignores a
 * request for the class already on top and starts each new handler right after pushing it.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Intent;
import android.util.Log;

public class AccountAuthStdSceneController extends AccountAuthSceneController {
	private final String logTag = getClass().getName() + " :";

	@Override
	public final void handleIntent(Intent intent) {
		String sceneID = getSceneName(intent);

		Class<?> cls = AccountAuthStdScene$SignIn.class;
		// Only the password-mismatch name sets a parameter; it opens the same forced sign-in class
		// with PASSWORD_MISMATCH passed in.
		Object param = null;

		if (sceneID.equals("com-access-signin"))
			cls = AccountAuthStdScene$SignIn.class;
		else if (sceneID.equals("com-access-force_signin"))
			cls = AccountAuthStdScene$ForceSignIn.class;
		else if (sceneID.equals("com-access-signout"))
			cls = AccountAuthStdScene$SignOut.class;
		else if (sceneID.equals("com-access-force_signout"))
			cls = AccountAuthStdScene$ForceSignOut.class;
		else if (sceneID.equals("com-access-password_mismatch")) {
			cls = AccountAuthStdScene$ForceSignIn.class;
			param = AccountAuthStdScene$ForceSignIn$BegginingMsgType.PASSWORD_MISMATCH;
		}

		openScene(cls, param);
	}

	@Override
	public final void openScene(Class<?> cls, Object param) {

		// in the case cls and current scene are same.
		if (getCurrentHandler() != null && getCurrentHandler().getClass() == cls)
			return;

		// Only these nine classes can be opened; for any other class a warning is logged and
		// nothing is pushed.
		AccountAuthSceneHandler nextScene = null;
		if (cls.equals(AccountAuthStdScene$SignIn.class)) {
			nextScene = new AccountAuthStdScene$SignIn(getActivity());
		} else if (cls.equals(AccountAuthStdScene$ForceSignIn.class)) {
			nextScene = new AccountAuthStdScene$ForceSignIn(getActivity(), param);
		} else if (cls.equals(AccountAuthStdScene$AccountRegistration.class)) {
			nextScene = new AccountAuthStdScene$AccountRegistration(getActivity());
		} else if (cls.equals(AccountAuthStdScene$ConfirmPassword.class)) {
			nextScene = new AccountAuthStdScene$ConfirmPassword(getActivity());
		} else if (cls.equals(AccountAuthStdScene$ChangeAccountEmailAddress.class)) {
			nextScene = new AccountAuthStdScene$ChangeAccountEmailAddress(getActivity());
		} else if (cls.equals(AccountAuthStdScene$RegisteredDeviceList.class)) {
			nextScene = new AccountAuthStdScene$RegisteredDeviceList(getActivity(), param);
		} else if (cls.equals(AccountAuthStdScene$SignOut.class)) {
			nextScene = new AccountAuthStdScene$SignOut(getActivity(), param);
		} else if (cls.equals(AccountAuthStdScene$AccountUnregistration.class)) {
			nextScene = new AccountAuthStdScene$AccountUnregistration(getActivity(), param);
		} else if (cls.equals(AccountAuthStdScene$ForceSignOut.class)) {
			nextScene = new AccountAuthStdScene$ForceSignOut(getActivity(), param);
		}
		if (nextScene == null) {
			Log.w("PUBLIS", logTag + "cls was specified unexcepted paramater.");
			return;
		}
		// Pushed before start, so getCurrentHandler already returns the new scene while it starts.
		handlers.add(nextScene);
		nextScene.start();
	}

	@Override
	public final boolean isForcedScene(Intent intent) {

		// Forced sign-in, forced sign-out and password mismatch count as forced; a missing name
		// becomes sign-in and is not forced.
		String schemeName = getSceneName(intent);
		return (schemeName.equals("com-access-force_signin")
				|| schemeName.equals("com-access-force_signout") || schemeName
					.equals("com-access-password_mismatch"));
	}

	private static String getSceneName(Intent intent) {
		// Precondition: the intent must carry an extras bundle, since both lookups read from it.
		String sceneName = intent.getExtras().getString("intentextra_start_scene");
		if (sceneName == null) {
			sceneName = intent.getExtras().getString("data");
		}
		if (sceneName == null) {
			sceneName = "com-access-signin";
		}

		return sceneName;
	}

}
