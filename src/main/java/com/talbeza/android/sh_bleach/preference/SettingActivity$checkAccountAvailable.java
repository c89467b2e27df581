/*
 * Pre process run once while the preference XML is parsed: it sets the preference's enabled flag
 * from whether an account name is stored, using the tag's data attribute as the rule key.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGAccountManager;

/**
* Process name of "checkaccountavailable"
* Enables or disables the preference depending on whether an account is stored.
*/
class SettingActivity$checkAccountAvailable extends SettingActivity$PreProcess {

    String preferenceKey = null;
    public SettingActivity$checkAccountAvailable(SettingActivity activity, Context context, AttributeSet attrs) {
        super(activity);
        preferenceKey = SettingActivity.readDataAttribute(context, attrs);
    }

    @Override
    public final boolean execute(SettingActivity$PublisPreference preference, Object data) {
        boolean result = true;

        PBApplication application = (PBApplication)activity.getApplication();
        MGAccountManager accountManager = application.getAccountManager();
        // A null name counts as signed out; for example, with data disable_if_signout and no
        // stored account, the preference starts disabled.
        String accountId = accountManager.getStoredAccountName();
        if (accountId == null) {
            // login disable
            SettingActivity.applySignInState(preference, preferenceKey, false);
        } else {
            // login enable
            SettingActivity.applySignInState(preference, preferenceKey, true);
        }
        // Always true; parseProcesses ignores the result.
        return result;
    }
}
