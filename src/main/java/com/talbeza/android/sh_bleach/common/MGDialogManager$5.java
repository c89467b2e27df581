/*
 * Cancel listener of createCancelableAlertDialog; a cancel from the back key or from cancel(), as
 * in cancelAllDialogs, calls the listener's onCancel unless the listener is null.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$5
	implements android.content.DialogInterface.OnCancelListener
{

	final MGDialogManager$SingleBtnAlertDlgListenerWithCancel cancelListener;

	MGDialogManager$5(
			MGDialogManager$SingleBtnAlertDlgListenerWithCancel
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
