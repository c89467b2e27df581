package com.talbeza.android.nfbookreader.epub;

/**
 * Font of the text: the one the author specifies, or a serif or sans-serif one forced on it.
 */
public enum BookEPUB$FontFace {
    AUTHOR,
    SERIF,
    SANS_SERIF
}
