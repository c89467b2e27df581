/*
 * Cancel listener that showTwinButtonAlertDialogFull attaches; a cancel from the back key or from
 * cancel(), as in cancelAllDialogs, goes to the listener's onCancel, skipping a null listener.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$10
	implements android.content.DialogInterface.OnCancelListener
{

	final MGDialogManager$TwinBtnAlertDlgListenerWithCancel cancelListener;

	MGDialogManager$10(
			MGDialogManager$TwinBtnAlertDlgListenerWithCancel
			listener)
	{
		cancelListener = listener;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (cancelListener != null)
			cancelListener.onCancel();
	}
}
