/*
 * Broadcast receiver that signOut registers for the content-deletion finish action; on each
 * broadcast it asks the network connection to update contents if needed.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AccountAuthEventObserver$2 extends BroadcastReceiver {
	final AccountAuthEventObserver outer;

	AccountAuthEventObserver$2(AccountAuthEventObserver observer) {
		outer = observer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		outer.networkConnection.updateContentsIfNeeded();
	}
}
