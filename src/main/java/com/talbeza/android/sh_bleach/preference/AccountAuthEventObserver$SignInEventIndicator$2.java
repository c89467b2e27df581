/*
 * Observer added by showSignInMessage to follow the contents list download after sign-in. On a
 * finished download it unregisters itself unless the result code is 7, so a download ending with 7
 * leaves it waiting for a later one. A result of 0 asks the sync manager for a content sync.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ContentsListReceivedInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;

import java.util.Observable;
import java.util.Observer;

class AccountAuthEventObserver$SignInEventIndicator$2 implements Observer {
	final AccountAuthEventObserver$SignInEventIndicator indicator;

	AccountAuthEventObserver$SignInEventIndicator$2(AccountAuthEventObserver$SignInEventIndicator signInEventIndicator) {
		indicator = signInEventIndicator;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Removal does not return early, so a finished download in this same notification can
		// still request the sync.
		if (AccountAuthEventObserver.getProcessState() != AccountAuthEventObserver$ProcessState.FINISHED_SIGNIN_PROCESS) {
			indicator.contentsManager.deleteObserver(this);
		}
		ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;
		if (notificationInfo.observerType != ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
			return;
		}
		ObserverNotificationInfo$ContentsListReceivedInfo info = notificationInfo.contentsListReceivedInfo;
		if (!info.isFinished) {
			return;
		}
		if (info.resultCode != 7) {
			indicator.contentsManager.deleteObserver(this);
		}
		if (info.resultCode == 0) {
			indicator.observer.syncManager.requestStartSync(SyncConfig$SyncType.CONTENT);
		}
	}
}
