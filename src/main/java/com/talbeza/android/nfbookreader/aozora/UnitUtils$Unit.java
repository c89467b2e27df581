package com.talbeza.android.nfbookreader.aozora;

/**
 * Unit of a length in the Aozora settings: screen pixels or typographic points.
 */
public enum UnitUtils$Unit {
    PIXEL,
    POINT;
}
