/*
 * One waiting entry of MGAccountManager.authQueue, holding the credentials and listener for a
 * single authentication. The started flag marks that processNextRequest has already sent it, so it
 * is not sent twice.
 */
package com.talbeza.android.sh_bleach.common;

class MGAccountManager$AuthRequestQueue {
    final MGAccountManager owner;
    public boolean started;
    final String userId;
    final String secret;
    final MGAccountManager$AccountManagerAuthListener listener;

    public MGAccountManager$AuthRequestQueue(final MGAccountManager manager, final String userId, final String secret, final MGAccountManager$AccountManagerAuthListener listener) {
        owner = manager;
        started = false;
        this.userId = userId;
        this.secret = secret;
        this.listener = listener;
    }

    final boolean isDefaultAccount() {
        return userId == null && secret == null;
    }
}
