/*
 * Carries the account ID and password used by a register or activate request. It also holds the
 * server's default message for status -115 or -116, and null for any other status.
 */
package com.talbeza.android.sh_bleach.preference;

public class AccountAuthConnection$RegisterResponseData {
    public AccountAuthConnection$RegisterResponseData(AccountAuthConnection connection, String account_id, String password, String secret)
    {
        this.connection = connection;
        this.accountId = account_id;
        this.password = password;
        this.secret = secret;
    }
    final AccountAuthConnection connection;
    final String accountId;
    final String password;
    final String secret;

}
