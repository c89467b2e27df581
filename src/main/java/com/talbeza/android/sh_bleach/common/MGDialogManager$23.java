/*
 * Key filter installed by disableBackKey; back, D-pad and Enter go to the dialog and all other
 * keys are consumed via shouldPassKeyEvent.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MGDialogManager$23
	implements android.content.DialogInterface.OnKeyListener
{

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent events) {
		return MGDialogManager.shouldPassKeyEvent(keyCode);
	}
}
