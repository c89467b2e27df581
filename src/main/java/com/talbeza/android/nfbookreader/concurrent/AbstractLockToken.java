package com.talbeza.android.nfbookreader.concurrent;

/**
 * A LockToken implementation that simply sets a boolean flag on release.
 */
public abstract class AbstractLockToken implements LockToken {

    private boolean released = false;

    /**
     * @throws IllegalStateException if the entity is already released.
     */
    public final void checkNotReleased() {
        if (released)
            throw new IllegalStateException("Already released");
    }

    @Override
    public void release() {
        checkNotReleased();
        // Once set, the flag never clears, so a second release on the same token throws
        // IllegalStateException.
        released = true;
    }
}
