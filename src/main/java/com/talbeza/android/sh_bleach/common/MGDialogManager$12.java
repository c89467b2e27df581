/*
 * Positive-button handler of showTripleButtonAlertDialog; it calls onPositive on the stored
 * listener, and with a null listener the press only closes the dialog.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$12
	implements android.content.DialogInterface.OnClickListener
{

	final MGDialogManager$TripleBtnAlertDlgListenerWithCancel cancelListener;

	MGDialogManager$12(
			MGDialogManager$TripleBtnAlertDlgListenerWithCancel
			listener)
	{
		cancelListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (cancelListener != null)
			cancelListener.onPositive();
	}
}
