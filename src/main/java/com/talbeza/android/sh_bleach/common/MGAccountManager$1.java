/*
 * Handles the server reply to an AUTH request sent by processNextRequest. A code of 0 or -110
 * counts as success: the login mode is computed, the credentials are saved and the listener is
 * told. Code 2 starts creation of the default account, and any other code fails the listener.
 * Observers then get the result, and the queue head is removed so the next request can start.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.preference.AccountAuthConnection;

class MGAccountManager$1 implements MGTaskManager$AuthConnectionListener {
    final MGAccountManager owner;
    final String userId;
    final String secret;
    final MGAccountManager$AccountManagerAuthListener listener;

    MGAccountManager$1(final MGAccountManager accountmanager, final String userId, final String secret, final MGAccountManager$AccountManagerAuthListener listener) {
        owner = accountmanager;
        this.userId = userId;
        this.secret = secret;
        this.listener = listener;
    }

    @Override
    public final void onAuthResult(final String arg) {
        boolean notifyResult;
        boolean authSucceded = false;
        int loginMode;
        int resultCode = AccountAuthConnection.convertErrorCode(arg, MGConnectionManager.userSessionCreatePath);
        if (resultCode != 0 && -110 != resultCode) {
            if (2 == resultCode) {
                // 既定アカウントを追加してから処理を続ける
                MGAccountManager.requestAddAccount(owner, owner.defaultAccount, new MGAccountManager$1$1(this));
                loginMode = -1;
                notifyResult = false;
            } else {
                // Code 1 goes only to the listener and not to observers.
                notifyResult = 1 != resultCode;
                listener.onAuthResult(false, resultCode, arg);
                loginMode = -1;
            }
        } else {
            // Has to run before the preferences below are written, since getLoginMode compares the
            // stored credentials with the new ones; after the write they would be equal and give
            // -1.
            loginMode = MGAccountManager.getLoginMode(owner, userId, secret);
            synchronized (owner.nameLock) {
                owner.databaseManager.setPreference(owner.context.getString(R.string.MGV_APPDATA_KEY_PASS), secret);
                owner.databaseManager.setPreference(owner.context.getString(R.string.MGV_APPDATA_KEY_ACCOUNT), userId);
            }
            listener.onAuthResult(true, resultCode, arg);
            notifyResult = true;
            authSucceded = true;
        }
        // setChanged has to come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        if (notifyResult) {
            owner.setChanged();
            owner.notifyObservers(new MGAccountManager$ResultNotify(owner, resultCode, arg, listener));
            owner.clearChanged();
        }
        if (loginMode != -1) {
            owner.setChanged();
            owner.notifyObservers(Integer.valueOf(loginMode));
            owner.clearChanged();
        }

        // Runs in the code 2 branch as well. On success, queued requests whose credentials match
        // the ones just stored get the same result without a connection of their own.
        synchronized (owner.queueLock) {
            owner.authQueue.poll();
            for (MGAccountManager$AccountManagerAuthListener l : MGAccountManager.takeMatchingListeners(owner, authSucceded)) {
                l.onAuthResult(authSucceded, resultCode, arg);
            }
            owner.processNextRequest();
        }
    }
}
