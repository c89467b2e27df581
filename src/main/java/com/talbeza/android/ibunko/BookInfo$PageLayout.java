package com.talbeza.android.ibunko;

/**
 * How pages pair into spreads: decided by the book (AUTO), or the first page on its own side
 * (EVEN).
 */
public enum BookInfo$PageLayout {
    AUTO,
    EVEN;
}
