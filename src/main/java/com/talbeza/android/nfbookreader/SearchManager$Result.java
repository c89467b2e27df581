/*
 * Outcome of a search, passed with an integer to SearchManager$ResultReceiver.onResult.
 */
package com.talbeza.android.nfbookreader;

public enum SearchManager$Result
{
    FOUND, NOT_FOUND, ERROR;
}
