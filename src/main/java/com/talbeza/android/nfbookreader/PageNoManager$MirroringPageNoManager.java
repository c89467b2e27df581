package com.talbeza.android.nfbookreader;

/**
 * A copy of another PageNoManager's values, taken on the thread that owns the source (setSource)
 * and read from any thread. Until a source has been copied, it is not enabled and reports no
 * pages.
 */
public final class PageNoManager$MirroringPageNoManager implements PageNoManager {
    private boolean enabled = false;
    private int firstPageNo = Integer.MIN_VALUE;
    private int lastPageNo = Integer.MIN_VALUE;
    private int pageCount = 0;
    private boolean headFinalized = false;
    private boolean tailFinalized = false;

    /**
     * Copies the source's current values; a null source clears the mirror.
     */
    public final synchronized void setSource(PageNoManager source) {
        if (source == null) {
            clear();
            return;
        }
        this.firstPageNo = source.getFirstPageNo();
        this.lastPageNo = source.getLastPageNo();
        this.pageCount = source.getPageCount();
        this.headFinalized = source.isHeadFinalized();
        this.tailFinalized = source.isTailFinalized();
        this.enabled = true;
    }

    /**
     * Same as setSource, for callers that hand in their sheet list.
     */
    public final void setSheets(PageNoManager sheets) {
        setSource(sheets);
    }

    public final synchronized void clear() {
        this.enabled = false;
        this.firstPageNo = Integer.MIN_VALUE;
        this.lastPageNo = Integer.MIN_VALUE;
        this.pageCount = 0;
        this.headFinalized = false;
        this.tailFinalized = false;
    }

    public final synchronized boolean isEnabled() {
        return enabled;
    }

    @Override
    public final synchronized int getFirstPageNo() {
        return firstPageNo;
    }

    @Override
    public final synchronized int getLastPageNo() {
        return lastPageNo;
    }

    @Override
    public final synchronized int getPageCount() {
        return pageCount;
    }

    @Override
    public final synchronized boolean isAllFinalized() {
        return headFinalized && tailFinalized;
    }

    @Override
    public final synchronized boolean isHeadFinalized() {
        return headFinalized;
    }

    @Override
    public final synchronized boolean isTailFinalized() {
        return tailFinalized;
    }
}
