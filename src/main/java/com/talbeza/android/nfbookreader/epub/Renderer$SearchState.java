package com.talbeza.android.nfbookreader.epub;

/**
 * The search to show while drawing: the query, the search options given with it and the index of
 * the match to show as the current one.
 */
public final class Renderer$SearchState {
    public final String query;
    public final String options;
    public final int index;

    public Renderer$SearchState(String query, String options, int index) {
        this.query = query;
        this.options = options;
        this.index = index;
    }
}
