package com.talbeza.android.ibunko;

/**
 * One entry of the page direction list of the reader settings: its display name.
 */
public class BookDirectionInfo {
    public final String name;

    public BookDirectionInfo(final String name) {
        this.name = name;
    }
}
