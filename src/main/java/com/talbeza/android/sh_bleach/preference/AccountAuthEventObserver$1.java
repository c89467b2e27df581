/*
 * Observer that signOut registers on the purchase contents manager. When a notification reports
 * that a contents list download has finished, it unregisters itself, and on result code 0 it asks
 * the sync manager to start a main-shelf sync. It also unregisters on any notification that
 * arrives while the stored process state is not FINISHED_SIGNOUT_PROCESS.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ContentsListReceivedInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;

import java.util.Observable;
import java.util.Observer;

class AccountAuthEventObserver$1 implements Observer {
	final AccountAuthEventObserver outer;

	AccountAuthEventObserver$1(AccountAuthEventObserver observer) {
		outer = observer;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (AccountAuthEventObserver.getProcessState() != AccountAuthEventObserver$ProcessState.FINISHED_SIGNOUT_PROCESS) {
			// Removal does not return early, so this notification is still handled below.
			outer.purchaseContentsManager.deleteObserver(this);
		}
		ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;
		if (notificationInfo.observerType != ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
			return;
		}
		ObserverNotificationInfo$ContentsListReceivedInfo receivedInfo = notificationInfo.contentsListReceivedInfo;
		if (!receivedInfo.isFinished) {
			return;
		}
		outer.purchaseContentsManager.deleteObserver(this);
		if (receivedInfo.resultCode == 0) {
			outer.syncManager.requestStartSync(SyncConfig$SyncType.MAIN_SHELF);
		}
	}
}
