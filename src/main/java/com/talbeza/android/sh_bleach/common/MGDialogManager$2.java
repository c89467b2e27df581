/*
 * Cancel-button handler for createCancellableProgressDialog; it calls cancel(), so the dialog's
 * OnCancelListener runs.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;

final class MGDialogManager$2
	implements android.content.DialogInterface.OnClickListener
{

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
