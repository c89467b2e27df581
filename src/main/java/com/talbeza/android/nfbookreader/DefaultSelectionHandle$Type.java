package com.talbeza.android.nfbookreader;

/**
 * The two types of selection handles.
 */
public enum DefaultSelectionHandle$Type
{
    /** The start-point handle, placed to the right of vertical text, above horizontal text. */
    START,

    /** The end-point handle, placed to the left of vertical text, below horizontal text. */
    END;
}
