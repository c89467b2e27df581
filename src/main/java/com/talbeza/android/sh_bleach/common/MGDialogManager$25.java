/*
 * Listener of the fixed-text maintenance dialog; confirm and cancel alike notify every waiting
 * maintenance listener and clear the stored dialog reference.
 */
package com.talbeza.android.sh_bleach.common;

final class MGDialogManager$25
	implements MGDialogManager$SingleBtnAlertDlgListenerWithCancel
{

	MGDialogManager$25()
	{}

	@Override
	public final void onConfirm()
	{
		MGDialogManager.notifyAndClearListeners(MGDialogManager.maintenanceDialogRef, MGDialogManager.maintenanceDialogListeners);
	}

	@Override
	public final void onCancel()
	{
		onConfirm();
	}
}
