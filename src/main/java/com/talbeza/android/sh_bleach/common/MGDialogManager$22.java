/*
 * Adapter used by showDLConnectionErrorDialog so that pressing the button and cancelling the error
 * dialog both call onConfirm on the download-error listener, skipping a null one.
 */
package com.talbeza.android.sh_bleach.common;

final class MGDialogManager$22
	implements MGDialogManager$SingleBtnAlertDlgListenerWithCancel
{

	final MGDialogManager$SingleBtnAlertDlgListenerForDLConnectionErrorDlg errorListener;

	MGDialogManager$22(
			MGDialogManager$SingleBtnAlertDlgListenerForDLConnectionErrorDlg
			listener)
	{
		errorListener = listener;
	}

	@Override
	public final void onConfirm()
	{
		if (errorListener != null)
			errorListener.onConfirm();
	}

	@Override
	public final void onCancel()
	{
		onConfirm();
	}
}
