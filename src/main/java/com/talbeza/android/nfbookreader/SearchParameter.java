/*
 * Holds a query, start position and option set. The fields are final, but the set is kept by
 * reference, so later changes the caller makes to it remain visible here.
 */
package com.talbeza.android.nfbookreader;

import java.util.Set;

public final class SearchParameter
{

    public final Set<SearchManager$Option> options;
    public final String query;
    public final int startPosition;

    public SearchParameter(String query, int startPosition, Set<SearchManager$Option> options) {
        this.query = query;
        this.startPosition = startPosition;
        this.options = options;
    }
}
