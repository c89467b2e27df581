/*
 * Posted by the finish receiver to run 500 ms later; it dismisses the progress dialog and then
 * finishes the activity.
 */
package com.talbeza.android.sh_bleach.preference;

class ContentsFileDeleteAllActivity$1$1 implements Runnable {
	final ContentsFileDeleteAllActivity$1 receiver;

	ContentsFileDeleteAllActivity$1$1(ContentsFileDeleteAllActivity$1 finishReceiver) {
		receiver = finishReceiver;
	}

	@Override
	public void run() {
		receiver.activity.dialogManager.dismissProgressDialog();
		receiver.activity.finish();
	}
}
