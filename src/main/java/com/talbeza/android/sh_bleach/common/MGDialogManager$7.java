/*
 * Adapter used by showTwinButtonAlertDialog that maps a cancel onto onResult(false), so a plain
 * two-button listener cannot tell cancelling apart from the negative button.
 */
package com.talbeza.android.sh_bleach.common;

final class MGDialogManager$7
	implements MGDialogManager$TwinBtnAlertDlgListenerWithCancel
{

	final MGDialogManager$TwinBtnAlertDlgListener
		listener;

	MGDialogManager$7(
			MGDialogManager$TwinBtnAlertDlgListener
			twinBtnAlertDlgListener)
	{
		listener = twinBtnAlertDlgListener;
	}

	@Override
	public final void onCancel()
	{
		onResult(false);
	}

	@Override
	public final void onResult(boolean isPositive)
	{
		if (listener != null)
			listener.onResult(isPositive);
	}
}
