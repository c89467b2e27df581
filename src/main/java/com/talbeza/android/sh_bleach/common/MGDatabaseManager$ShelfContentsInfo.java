/*
 * Immutable record of one shelf row that also looks up, at construction, whether its content is a
 * bulk-buying online item.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Date;

/**
 * SHELF_CONTENT_INFO の 1 行.
 */
public class MGDatabaseManager$ShelfContentsInfo {
    public final String cid;
    public final Date lastOpenDate;
    public final boolean finishReading;
    public final boolean changed;
    public final Date downloadDate;
    /** まとめ買い (bulk_buying) のコンテンツか. 行には無いので一覧の項目から決める (一覧に無ければ false) */
    public final boolean isBulk;

    public MGDatabaseManager$ShelfContentsInfo(String cid, Date lastOpenDate, boolean finishReading, boolean changed, Date downloadDate) {
        this.cid = cid;
        this.lastOpenDate = lastOpenDate;
        this.finishReading = finishReading;
        this.changed = changed;
        this.downloadDate = downloadDate;
        // The lookup runs once, when the object is built, so a later change to the online list
        // does not update isBulk. A null cid skips the lookup and gives false.
        MGOnlineContentsListItem item = cid != null ? MGContentsManager.getOnlineItem(cid) : null;
        this.isBulk = item != null && item.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying;
    }
}
