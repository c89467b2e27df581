package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.concurrent.AbstractLockToken;

/**
 * Base of the page states: remembers its page and refuses use after release.
 */
public abstract class Page$AbstractState extends AbstractLockToken implements Page$State {
    public final Page page;

    protected Page$AbstractState(Page page) {
        if (page == null) {
            throw new NullPointerException();
        }
        this.page = page;
    }

    /**
     * Pages whose drawing cannot be stopped have nothing to resume.
     */
    @Override
    public void resume() {
        checkNotReleased();
    }
}
