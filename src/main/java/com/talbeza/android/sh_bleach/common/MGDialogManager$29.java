/*
 * Main-thread task posted by cancelAllDialogs that cancels each tracked cancelable dialog still
 * showing, which runs that dialog's cancel listener.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.AlertDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class MGDialogManager$29
	implements java.lang.Runnable
{

	@Override
	public final void run()
	{
		// Works on a copy and empties the map first, so any dialog a cancel callback shows stays
		// tracked.
		Set<AlertDialog> set
			= Collections.unmodifiableSet(new HashSet<AlertDialog>(MGDialogManager.cancelableDialogs.keySet()));
		MGDialogManager.cancelableDialogs.clear();
		Iterator<AlertDialog> iterator = set.iterator();
		do {
			if (!iterator.hasNext())
				break;
			AlertDialog dialog = iterator.next();
			if (dialog.isShowing())
				dialog.cancel();
		} while (true);
	}
}
