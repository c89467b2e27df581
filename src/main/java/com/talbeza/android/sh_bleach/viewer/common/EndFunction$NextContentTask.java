/*
 * Resolves the next content id in the background, then maps the result code on the UI thread. Code
 * 0 starts EndFunctionPrepareTask on the resolved id, 1 closes with the to-be-continued message,
 * and any other code closes with the load-failure message.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.Context;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

class EndFunction$NextContentTask extends EndFunction$NextContentTaskBase {
    final EndFunction endFunction;
    
    public EndFunction$NextContentTask(final EndFunction function, final Context context, final MGPurchaseContentsManager purchaseManager) {
        super(context, purchaseManager);
        this.endFunction = function;
    }
    
    @Override
    protected void onPostExecute(final Object resultObj) {
        Long result = ((Long)resultObj);
        // The base class sets nextContentId only when it returns 0, so the prepare task always
        // gets a resolved id.
        if (result.intValue() == 0) {
            new EndFunction$EndFunctionPrepareTask(this.endFunction).execute(new String[] { this.nextContentId });
        }
        else if (result.intValue() == 1) {
            this.endFunction.messageHandler.sendDialogAndClose(this.context.getString(R.string.end_function_tobecontinued));
        }
        else {
            this.endFunction.messageHandler.sendDialogAndClose(this.context.getString(R.string.end_function_error_fail_content_load));
        }
    }
}
