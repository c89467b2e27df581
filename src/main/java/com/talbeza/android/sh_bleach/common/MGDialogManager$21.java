/*
 * Adapter used by showErrorCodeDialog that turns a confirm-only listener into the cancel-aware
 * kind: confirm and cancel alike end in onConfirm, and a null listener is skipped.
 */
package com.talbeza.android.sh_bleach.common;

final class MGDialogManager$21
	implements MGDialogManager$SingleBtnAlertDlgListenerWithCancel
{

	final MGDialogManager$SingleBtnAlertDlgListener listener;

	MGDialogManager$21(
			MGDialogManager$SingleBtnAlertDlgListener singleBtnAlertDlgListener)
	{
		listener = singleBtnAlertDlgListener;
	}

	@Override
	public final void onConfirm()
	{
		if (listener != null)
			listener.onConfirm();
	}

	@Override
	public final void onCancel()
	{
		onConfirm();
	}
}
