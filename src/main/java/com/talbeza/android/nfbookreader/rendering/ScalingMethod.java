package com.talbeza.android.nfbookreader.rendering;

/**
 * How a sheet is shown when zoomed: PLAIN scales the sheet image (with a clipped overlay for the
 * visible area), TILED renders the visible area in tiles at the zoom scale.
 */
public enum ScalingMethod {
    PLAIN,
    TILED;
}
