/*
 * Button handler of createCancelableAlertDialog; a press calls onConfirm on the cancel-aware
 * listener, or nothing when it is null, and the platform then closes the dialog.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$4
	implements android.content.DialogInterface.OnClickListener
{

	final MGDialogManager$SingleBtnAlertDlgListenerWithCancel cancelListener;

	MGDialogManager$4(
			MGDialogManager$SingleBtnAlertDlgListenerWithCancel
			listener)
	{
		cancelListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (cancelListener != null)
			cancelListener.onConfirm();
		return;
	}
}
