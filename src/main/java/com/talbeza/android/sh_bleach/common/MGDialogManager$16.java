/*
 * Key listener of the three-button dialog; shouldPassKeyEvent passes back, D-pad and Enter through
 * and consumes every other key.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MGDialogManager$16
	implements android.content.DialogInterface.OnKeyListener
{

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent events)
	{
		return MGDialogManager.shouldPassKeyEvent(keyCode);
	}
}
