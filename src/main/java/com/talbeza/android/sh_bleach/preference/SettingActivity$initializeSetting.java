/*
 * Click process that asks for confirmation before resetting the preferences to their defaults; the
 * dialog's two buttons and its key filter are the numbered listener classes that share this
 * process.
 */
package com.talbeza.android.sh_bleach.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;

/**
* Process name of "initializeSetting"
* Asks for confirmation and resets the preferences to their defaults.
*/
class SettingActivity$initializeSetting extends SettingActivity$OnClickProcess {

    Context context = null;
    public SettingActivity$initializeSetting(SettingActivity activity, Context context) {
        super(activity);
        this.context = context;
    }

    @Override
    public final boolean execute(SettingActivity$PublisPreference preference, Object data) {
        boolean result = true;
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage(R.string.setting_alert_title_rollback);
            builder.setNegativeButton(R.string.setting_alert_btn_no,
                    new SettingActivity$initializeSetting$1(this));

            builder.setPositiveButton(R.string.setting_alert_btn_ok,
                    new SettingActivity$initializeSetting$2(this));

            builder.setOnKeyListener(new SettingActivity$initializeSetting$3(this));

            Dialog dialog = builder.show();
            // The shown dialog is registered with MGDialogManager together with the context.
            MGDialogManager.registerDialog(dialog, context);
        }
        // The result does not wait for the user's choice, since show returns at once.
        return result;
    }
}
