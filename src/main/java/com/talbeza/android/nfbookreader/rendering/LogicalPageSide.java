package com.talbeza.android.nfbookreader.rendering;

/**
 * Side of a page within a spread in reading order: VERSO comes first, RECTO second, SPREAD takes
 * the whole sheet.
 */
public enum LogicalPageSide {
    RECTO,
    VERSO,
    SPREAD;
}
