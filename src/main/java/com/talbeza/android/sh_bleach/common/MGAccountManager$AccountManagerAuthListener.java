/*
 * Callback receiving authentication results (success flag, code, message) and error reports.
 */
package com.talbeza.android.sh_bleach.common;

public interface MGAccountManager$AccountManagerAuthListener {
    public abstract void onAuthResult(boolean flag, int i, String s);

    public abstract boolean onAuthError(int i, String s);
}
