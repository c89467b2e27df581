/*
 * Chooses what ForceSignIn shows before its form: the default prompt, the mismatch notice, or
 * nothing.
 */
package com.talbeza.android.sh_bleach.preference;

public enum AccountAuthStdScene$ForceSignIn$BegginingMsgType {
    DEFAULT,
    PASSWORD_MISMATCH,
    SIGNIN_DIRECTLY
}
