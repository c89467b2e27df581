/*
 * OK-button handler of the maintenance dialog whose text is fetched from a URL; it notifies and
 * clears the waiting maintenance listeners and the dialog reference.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$26
	implements android.content.DialogInterface.OnClickListener
{

	MGDialogManager$26()
	{}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		MGDialogManager.notifyAndClearListeners(MGDialogManager.maintenanceDialogRef, MGDialogManager.maintenanceDialogListeners);
	}
}
