package com.talbeza.android.sh_bleach.common;

/**
 * Finishes the add-account step. After a success without a user id, it queues a request for the same
 * listener with a null user id and the default account as secret. Otherwise it forwards the result
 * unchanged.
 */
class MGAccountManager$1$1 implements MGAccountManager$AccountManagerAuthListener {
    final MGAccountManager$1 parent;

    MGAccountManager$1$1(final MGAccountManager$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void onAuthResult(boolean result, final int resultCode, final String message) {
        if (result && parent.userId == null) {
            parent.owner.enqueueAuthRequest(null, parent.owner.defaultAccount, parent.listener);
        } else {
            parent.listener.onAuthResult(result, resultCode, message);
        }
    }

    @Override
    public final boolean onAuthError(final int errorCode, final String message) {
        return parent.listener.onAuthError(errorCode, message);
    }
}
