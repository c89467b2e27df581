/*
 * Holds the result of account creation: the account ID and the secret decrypted from the response
 * body. The secret is null when decryption was skipped or returned null.
 */
package com.talbeza.android.sh_bleach.preference;

public class AccountAuthConnection$CreateResponseData {
    final AccountAuthConnection connection;
    final String accountId;
    final String secret;

    public AccountAuthConnection$CreateResponseData(AccountAuthConnection connection, String account_id,
            String secret) {
        this.connection = connection;
        this.accountId = account_id;
        this.secret = secret;
    }
}
