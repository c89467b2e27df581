/*
 * Handles the reply to an ADD request sent by requestAddAccount. The listener hears success only
 * for code 0, while observers always get a ResultNotify. Then, under queueLock, the current head
 * of authQueue is removed and the next request is started.
 */
package com.talbeza.android.sh_bleach.common;

class MGAccountManager$2 implements MGTaskManager$AuthConnectionListener {
    final MGAccountManager owner;
    final MGAccountManager$AccountManagerAuthListener listener;

    MGAccountManager$2(final MGAccountManager accountmanager, final MGAccountManager$AccountManagerAuthListener listener) {
        owner = accountmanager;
        this.listener = listener;
    }

    @Override
    public final void onAuthResult(final String resultText) {
        final int resultCode = MGConnectionManager.parseErrorCode(resultText);
        if (0 == resultCode) {
            listener.onAuthResult(true, resultCode, resultText);
        } else {
            listener.onAuthResult(false, resultCode, resultText);
        }

        owner.setChanged();
        owner.notifyObservers(new MGAccountManager$ResultNotify(owner, resultCode, resultText, listener));
        owner.clearChanged();

        synchronized(owner.queueLock) {
            owner.authQueue.poll();
            owner.processNextRequest();
        }
    }
}
