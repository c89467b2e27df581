/*
 * One-shot observer that signIn adds when no contents list update is busy. The first notification
 * reporting a finished contents list download makes the indicator show the sign-in toast and then
 * removes this observer. Other notification types and unfinished downloads are ignored, and the
 * observer stays registered.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class AccountAuthEventObserver$SignInEventIndicator$1 implements Observer {
	final AccountAuthEventObserver$SignInEventIndicator indicator;

	AccountAuthEventObserver$SignInEventIndicator$1(AccountAuthEventObserver$SignInEventIndicator signInEventIndicator) {
		indicator = signInEventIndicator;
	}

	@Override
	public void update(Observable observable, Object data) {
		ObserverNotificationInfo info = (ObserverNotificationInfo) data;
		if ((info.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) &&
				(info.contentsListReceivedInfo.isFinished)) {
			indicator.showSignInMessage();
			indicator.contentsManager.deleteObserver(this);
		}
	}
}
