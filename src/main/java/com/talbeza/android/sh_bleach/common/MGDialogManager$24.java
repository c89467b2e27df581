/*
 * Listener of the app-update dialog built by showAppUpdateDialog. Confirming or cancelling first
 * notifies and empties the waiting update listeners, then opens a market search for this app's own
 * package name. Because onCancel routes to onConfirm, a cancel from the back key or from
 * cancelAllDialogs also starts the market search.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class MGDialogManager$24
	implements MGDialogManager$SingleBtnAlertDlgListenerWithCancel
{

	final Context context;

	MGDialogManager$24(Context contextParam)
	{
		context = contextParam;
	}

	@Override
	public final void onConfirm()
	{
		MGDialogManager.notifyAndClearListeners(MGDialogManager.singleDialogRef, MGDialogManager.singleDialogListeners);
		Uri uri = Uri.parse((new StringBuilder())
			.append("market://search?q=pname:")
			.append(context.getPackageName()).toString());
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public final void onCancel()
	{
		onConfirm();
	}
}
