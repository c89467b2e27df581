package com.talbeza.android.nfbookreader.epub;

/**
 * How chapters are laid out: reflowed into pages, or as fixed pages that are either joined into
 * spreads or shown one by one.
 */
public enum BookEPUB$LayoutMode {
    REFLOWABLE,
    PREPAGINATED_ADJOINED,
    PREPAGINATED_SEPARATE
}
