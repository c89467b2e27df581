/*
 * Negative-button handler of showTripleButtonAlertDialog; its onClick makes no call, and the
 * listener interface has only positive and neutral callbacks.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$14
	implements android.content.DialogInterface.OnClickListener
{

	final MGDialogManager$TripleBtnAlertDlgListenerWithCancel cancelListener;

	MGDialogManager$14(
			MGDialogManager$TripleBtnAlertDlgListenerWithCancel
			listener)
	{
		cancelListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
