package com.talbeza.android.sh_bleach.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.talbeza.android.sh_bleach.common.MGAccountManager;

/**
* Process name of "observeaccount"
* This process will be called when the account manager notifies an event.
* The optional "data" attribute is "disable_if_signin" or "disable_if_signout".
*/
class SettingActivity$observeAccount extends SettingActivity$ObserveProcess {

    /**
     * From the "data" attribute, null when absent.
     */
    String preferenceKey = null;

    public SettingActivity$observeAccount(SettingActivity activity, Context context, AttributeSet attrs) {
        super(activity);
        preferenceKey = SettingActivity.readDataAttribute(context, attrs);
    }

    @Override
    public final Class<?> getObservedClass() {
      return MGAccountManager.class;
    }

    /**
     * Only Integer data is handled: 1 applies the signed-in state and 2 the signed-out state. Any
     * other Integer leaves enabled as is but still returns true, which refreshes the list. Other
     * data returns false.
     */
    @Override
    public final boolean execute(SettingActivity$PublisPreference preference, Object data) {
        boolean result = false;

        if (data instanceof Integer) {
            int event = Integer.parseInt(data.toString());

            if (event == 1) {
                // login enable
                SettingActivity.applySignInState(preference, preferenceKey, true);
            } else if (event == 2) {
                // login disable
                SettingActivity.applySignInState(preference, preferenceKey, false);
            }
            result = true;
        }
        return result;
    }
}
