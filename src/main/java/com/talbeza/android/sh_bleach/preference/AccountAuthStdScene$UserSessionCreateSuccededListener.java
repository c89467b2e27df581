/*
 * Success callback of createUserSession, which hands back the two values that were passed to
 * createUserSession itself.
 */
package com.talbeza.android.sh_bleach.preference;

public interface AccountAuthStdScene$UserSessionCreateSuccededListener {

    void onSessionCreated(String accountId, String password);
}
