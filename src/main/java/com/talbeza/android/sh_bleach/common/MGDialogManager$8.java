/*
 * Positive-button handler of showTwinButtonAlertDialogFull; it reports onResult(true) to the
 * cancel-aware listener, and a null listener makes the press only close the dialog.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$8
	implements android.content.DialogInterface.OnClickListener
{

	final MGDialogManager$TwinBtnAlertDlgListenerWithCancel cancelListener;

	MGDialogManager$8(
			MGDialogManager$TwinBtnAlertDlgListenerWithCancel
			listener)
	{
		cancelListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (cancelListener != null)
			cancelListener.onResult(true);
		return;
	}
}
