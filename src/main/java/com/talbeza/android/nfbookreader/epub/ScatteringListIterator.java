package com.talbeza.android.nfbookreader.epub;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over a list by extending the visited range at either end.
 */
final class ScatteringListIterator<T> {
    /**
     * Visited items are the range from startIndex up to, but excluding, endIndex.
     */
    final List<T> items;
    private int startIndex;
    /**
     * Index of next item to {@link #moveNext()}.
     */
    private int endIndex;

    /**
     * Whether {@link #moveNext()} rather than {@link #movePrevious()} was called last time.
     */
    boolean forward;

    public ScatteringListIterator(List<T> items, int pos) {
        if (items == null) throw new NullPointerException();
        // pos may equal the size, which leaves nothing after it to visit.
        if (pos < 0 || items.size() < pos) throw new NoSuchElementException();
        this.items = items;
        this.startIndex = pos;
        this.endIndex = pos;
        this.forward = false;
    }

    public final int currentIndex() {
        // The item most recently added at the end last extended. Before any move it is pos itself.
        return forward ? endIndex - 1 : startIndex;
    }


    public final boolean hasNext() {
        return endIndex < items.size();
    }

    public final boolean hasPrevious() {
        return 0 < startIndex;
    }

    final boolean moveNext() {
        if (!hasNext()) return false;
        ++endIndex;
        forward = true;
        return true;
    }

    final boolean movePrevious() {
        if (!hasPrevious()) return false;
        --startIndex;
        forward = false;
        return true;
    }
}
