package com.talbeza.android.ibunko;

/**
 * Kind of a book: comic, novel or wallpaper.
 */
public enum BookInfo$Category {
    COMMIC,
    NOVEL,
    WALLPAPER;
}
