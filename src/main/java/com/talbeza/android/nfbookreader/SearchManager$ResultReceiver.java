/*
 * Listener set on a SearchManager, receiving each search outcome together with an integer.
 */
package com.talbeza.android.nfbookreader;

import java.util.EventListener;

public interface SearchManager$ResultReceiver
    extends EventListener
{

    public abstract void onResult(SearchManager$Result result, int i);
}
