/*
 * Two shelf kinds, written as main_shelf and my_shelf; MAIN gets special handling in parsing,
 * writing and equality.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

public enum BookShelfJsonTools$BookShelfJsonData$BookshelfInfo$ShelfType {
    MAIN,
    MY
}
