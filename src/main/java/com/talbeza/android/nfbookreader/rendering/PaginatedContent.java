package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;

import java.io.Serializable;
import java.util.List;

/**
 * A book's content laid out into sheets, created by Book.createContent on the ContentOperator
 * thread. Events go to listener, which the operator sets and clears.
 */
public abstract class PaginatedContent {
    public volatile PaginatedContent$ContentListener listener = null;

    /** The sheet holding the page index, or null when there is none (yet). */
    public abstract Sheet getSheet(int index);

    /** The page index of a position (a reference of the content), or Integer.MIN_VALUE. */
    public abstract int indexOf(Serializable position);

    public abstract PageNoManager getPageNoManager();

    public abstract PageProgressionDirection getProgressionDirection();

    /** The table of contents. */
    public abstract List<Index> getIndices();

    /** Null when the content cannot be searched. */
    public abstract SearchManager getSearchManager();

    /**
     * Called when the operator drops this content, to free what it holds; contents holding
     * nothing beyond their sheets keep this default.
     */
    public void onChanged() {
    }
}
