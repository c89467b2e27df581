/*
 * Key listener that showProgressDialog installs on its progress dialog; through shouldPassKeyEvent
 * it lets back, D-pad and Enter reach the dialog and consumes all other keys.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MGDialogManager$1 implements DialogInterface.OnKeyListener
{

	final MGDialogManager manager;

	MGDialogManager$1(MGDialogManager dialogManager)
	{
		manager = dialogManager;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent events)
	{
		return MGDialogManager.shouldPassKeyEvent(keyCode);
	}
}
