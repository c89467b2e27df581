/*
 * Finish-broadcast receiver for the deletion activity. Instead of closing at once, it posts the
 * closing step with a 500 ms delay on a Handler bound to the thread that delivers the broadcast.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class ContentsFileDeleteAllActivity$1 extends BroadcastReceiver {
	final ContentsFileDeleteAllActivity activity;

	ContentsFileDeleteAllActivity$1(ContentsFileDeleteAllActivity contentsFileDeleteAllActivity) {
		activity = contentsFileDeleteAllActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new Handler().postDelayed(new ContentsFileDeleteAllActivity$1$1(this), 500L);
	}
}
