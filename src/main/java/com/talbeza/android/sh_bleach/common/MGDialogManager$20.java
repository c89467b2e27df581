/*
 * Dialog key listener routed through shouldPassKeyEvent; back, D-pad and Enter reach the dialog,
 * and every other key is consumed.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MGDialogManager$20
	implements android.content.DialogInterface.OnKeyListener
{

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent events) {
		return MGDialogManager.shouldPassKeyEvent(keyCode);
	}
}
