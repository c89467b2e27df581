package com.talbeza.android.nfbookreader.rendering;

/**
 * Quality of a rendered image; a POOR one is replaced by tiles rendered later.
 */
public enum ImageQuality {
    GOOD,
    POOR;
}
