package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.concurrent.AbstractLockToken;

/**
 * Base of the sheet states: remembers its sheet and refuses use after release.
 */
public abstract class Sheet$AbstractState extends AbstractLockToken implements Sheet$State {
    public final Sheet sheet;

    protected Sheet$AbstractState(Sheet sheet) {
        if (sheet == null) {
            throw new NullPointerException();
        }
        this.sheet = sheet;
    }

    /**
     * @throws IllegalStateException once the state has been released.
     */
    protected final void checkValid() {
        checkNotReleased();
    }
}
