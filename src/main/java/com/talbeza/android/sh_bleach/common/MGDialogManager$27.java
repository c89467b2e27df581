/*
 * Cancel listener of the URL-based maintenance dialog; a cancel notifies and clears the waiting
 * maintenance listeners and the dialog reference.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$27
	implements android.content.DialogInterface.OnCancelListener
{

	MGDialogManager$27()
	{}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		MGDialogManager.notifyAndClearListeners(MGDialogManager.maintenanceDialogRef, MGDialogManager.maintenanceDialogListeners);
	}
}
