/*
 * Search contract: search starts with a term, a page index and options; findNext and findPrevious
 * move on; cancel stops; outcomes go to the set receiver.
 */
package com.talbeza.android.nfbookreader;

import java.util.Set;

public interface SearchManager {
    void cancel();

    void findNext();

    void findPrevious();

    void search(String term, int pageIndex, Set<SearchManager$Option> option);

    void setResultReceiver(SearchManager$ResultReceiver resultReceiver);
}
