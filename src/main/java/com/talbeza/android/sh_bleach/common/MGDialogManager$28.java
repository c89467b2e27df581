/*
 * Key listener of the URL-based maintenance dialog; back, D-pad and Enter reach it, and other keys
 * are consumed.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MGDialogManager$28
	implements android.content.DialogInterface.OnKeyListener
{

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent events)
	{
		return MGDialogManager.shouldPassKeyEvent(keyCode);
	}
}
