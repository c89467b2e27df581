package com.talbeza.android.nfbookreader.concurrent;

/**
 * When a method returns LockToken, the locking must be released by explicitly
 * invoking method of the token.
 */

public interface LockToken {
    /**
     * Release the lock.
     * 
     * @throws IllegalStateException
     *             if the token is already released.
     */
    public void release();
}
