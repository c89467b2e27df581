/*
 * Background task that fetches the maintenance text from the URL found by
 * showMaintenanceModeDialog, then shows the already created dialog with it. doInBackground returns
 * the body as a String only for status 200 with a non-empty body, else null. onPostExecute runs on
 * the main thread, falls back to the built-in maintenance text with its code appended, turns HTML
 * line breaks into newlines and shows the dialog.
 */
package com.talbeza.android.sh_bleach.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.talbeza.android.sh_bleach.R;

final class MGDialogManager$30 extends AsyncTask
{

    final String url;
    final Context context;
    final AlertDialog dialog;

    MGDialogManager$30(String urlParam, Context contextParam, AlertDialog dialogParam)
    {
        url = urlParam;
        context = contextParam;
        dialog = dialogParam;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        MGConnectionManager$MGResponse response = MGConnectionManager.requestWithTimeouts(url, null, false, 3000, 5000);
        if (response != null && response.body != null && response.statusCode == 200 && response.body.length != 0)
            return new String(response.body);
        else
            return null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        String s = (String)obj;
        if (s == null)
            Log.e("PUBLIS", ">>>>> getMessageBodyAndShowDialog::result body == null!!");
        String message = s;
        if (s == null)
            message = MGDialogManager.buildMessageWithCode(context.getString(R.string.ID_ERROR_MSG_MAINTENANCE), "H503");
        // Example: "Closed<br/>Back soon" becomes two lines; <br>, <BR> and <br /> match as well.
        message = message.replaceAll("<[Bb][Rr]\\s*/?>", "\n");
        dialog.setMessage(message);
        try {
            dialog.show();
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
        }
    }
}
