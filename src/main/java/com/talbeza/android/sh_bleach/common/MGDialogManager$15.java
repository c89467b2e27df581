/*
 * Cancel listener of showTripleButtonAlertDialog; it keeps the listener but onCancel makes no
 * call, and that dialog is built with setCancelable(false).
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$15
	implements android.content.DialogInterface.OnCancelListener
{

	final MGDialogManager$TripleBtnAlertDlgListenerWithCancel cancelListener;

	MGDialogManager$15(
			MGDialogManager$TripleBtnAlertDlgListenerWithCancel
			listener)
	{
		cancelListener = listener;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
	}
}
