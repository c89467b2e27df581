package com.talbeza.android.nfbookreader;

/**
 * The part of the view a page is rendered into: its left half, its right half, or both.
 */
public enum Renderer$PageSideType {
    LEFT,
    RIGHT,
    BOTH;
}
