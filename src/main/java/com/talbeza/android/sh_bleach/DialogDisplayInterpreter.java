/*
 * Observes account results and turns selected result codes into a started activity: either the
 * account authentication screen with a start scene, or a DialogActivity alert. Codes -108, -106
 * and -103 always open the authentication screen. Codes -104, -101, -24 and -17 raise an alert
 * only when the notification carries a listener whose onAuthError returns true. Any other code, or
 * a notification of any other type, does nothing.
 */
package com.talbeza.android.sh_bleach;

import android.content.Context;
import android.content.Intent;

import com.talbeza.android.sh_bleach.common.MGAccountManager$ResultNotify;
import com.talbeza.android.sh_bleach.preference.AccountAuthActivity;

import java.util.Observable;
import java.util.Observer;

public class DialogDisplayInterpreter
        implements Observer
{
    private final String accountLabel = "Account :";
    final Context context;

    public DialogDisplayInterpreter(Context context)
    {
        this.context = context;
    }

    private Intent buildAlertIntent(int alertType, int messageId)
    {
        // Type 0 carries a message id and an OK label; types 1 and 2 need only the type, since
        // DialogActivity shows fixed dialogs for them.
        Intent intent = newActivityIntent(DialogActivity.class);
        intent.putExtra("alert_type", alertType);
        if (alertType == 0)
        {
            intent.putExtra("messageid", messageId);
            intent.putExtra("btn_label_positive", context.getResources().getString(R.string.MGV_DLG_LABEL_OK));
        }
        return intent;
    }

    private Intent newActivityIntent(Class<?> activityClass)
    {
        Intent intent = new Intent();
        intent.setClass(context, activityClass);
        // NEW_TASK lets the start work from a non-activity Context. SINGLE_TOP makes a repeated
        // start reach onNewIntent of a DialogActivity already on top, where duplicates are
        // filtered.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if ((data instanceof MGAccountManager$ResultNotify))
        {
            MGAccountManager$ResultNotify resultNotify = (MGAccountManager$ResultNotify)data;
            Intent intent = null;
            switch (resultNotify.resultCode)
            {
                case -108:
                    intent = newActivityIntent(AccountAuthActivity.class);
                    intent.putExtra("intentextra_start_scene", "com-access-force_signout");
                    break;
                case -106:
                    intent = newActivityIntent(AccountAuthActivity.class);
                    intent.putExtra("intentextra_start_scene", "com-access-force_signin");
                    break;
                case -104:
                    // The listener decides whether to alert: a missing listener or a false return
                    // suppresses the dialog.
                    if (resultNotify.listener != null && resultNotify.listener.onAuthError(resultNotify.resultCode, resultNotify.message)) {
                        intent = buildAlertIntent(0, R.string.network_error_account_lock);
                    }
                    break;
                case -103:
                    intent = newActivityIntent(AccountAuthActivity.class);
                    intent.putExtra("intentextra_start_scene", "com-access-password_mismatch");
                    break;
                case -101:
                    if (resultNotify.listener != null && resultNotify.listener.onAuthError(resultNotify.resultCode, resultNotify.message)) {
                        intent = buildAlertIntent(0, R.string.accountauth_error_not_complete_registration);
                    }
                    break;
                case -24:
                    if (resultNotify.listener != null && resultNotify.listener.onAuthError(resultNotify.resultCode, resultNotify.message)) {
                        // Type 2 is the maintenance dialog and type 1 below is the app-update
                        // dialog; -1 means no message resource.
                        intent = buildAlertIntent(2, -1);
                    }
                    break;
                case -17:
                    if (resultNotify.listener != null && resultNotify.listener.onAuthError(resultNotify.resultCode, resultNotify.message)) {
                        intent = buildAlertIntent(1, -1);
                    }
                    break;
                default:
                    break;
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
}
