/*
 * Holds one shelf sync document: its timestamp, its sync interval and its ordered shelf list.
 */
package com.talbeza.android.sh_bleach.sync.contents.bookshelf;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BookShelfJsonTools$BookShelfJsonData {
    // Marks a timestamp that was never set; written out as an empty string.
    public static final Date unsetTimestamp = new Date(0L);
    public final Date timestamp;
    public final int syncInterval;
    public final List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> shelves;

    public BookShelfJsonTools$BookShelfJsonData(Date timestamp, int syncInterval, List<BookShelfJsonTools$BookShelfJsonData$BookshelfInfo> shelves) {
        this.timestamp = timestamp;
        this.syncInterval = syncInterval;
        // A read-only view of the caller's list, not a copy.
        this.shelves = Collections.unmodifiableList(shelves);
    }
}
