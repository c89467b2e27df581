/*
 * Links the sign-in observer to the purchase contents manager. showSignInMessage shows a long
 * toast through the observer's live application context, then registers a follow-up observer that
 * can request a content sync.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

/**
 * サインイン後にイベントを受け、Toast 表示を行う。
 */
class AccountAuthEventObserver$SignInEventIndicator {
	final AccountAuthEventObserver observer;
	final MGPurchaseContentsManager contentsManager;

	public AccountAuthEventObserver$SignInEventIndicator(AccountAuthEventObserver observer,
			MGPurchaseContentsManager contentsManager) {
		this.observer = observer;
		this.contentsManager = contentsManager;
	}

	final void showSignInMessage() {
		Context context = observer.getLiveContext();
		// With no live context, neither the toast nor the follow-up observer is set up.
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, R.string.signin_indicator_msg, Toast.LENGTH_LONG);
		toast.show();
		contentsManager.addObserver(new AccountAuthEventObserver$SignInEventIndicator$2(this));
	}
}
