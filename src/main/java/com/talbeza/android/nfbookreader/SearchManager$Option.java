/*
 * Search flags, passed as a set to SearchManager.search and kept in SearchParameter.
 */
package com.talbeza.android.nfbookreader;

public enum SearchManager$Option
{
    IGNORE_CASE, IGNORE_KANA_TYPE, WRAP, BACKWARD;
}
