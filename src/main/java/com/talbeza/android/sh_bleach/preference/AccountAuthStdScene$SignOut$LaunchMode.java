/*
 * Selects SignOut's mode: DEFAULT for an ordinary sign-out, CONFIRM_SIGNOUT_OTHERAPP for the
 * mandatory variant with its own message.
 */
package com.talbeza.android.sh_bleach.preference;

public enum AccountAuthStdScene$SignOut$LaunchMode {
    DEFAULT,
    CONFIRM_SIGNOUT_OTHERAPP
}
