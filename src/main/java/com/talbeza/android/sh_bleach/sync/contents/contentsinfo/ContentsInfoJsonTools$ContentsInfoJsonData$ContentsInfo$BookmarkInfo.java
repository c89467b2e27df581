/*
 * Immutable value for one bookmark, built by ContentsInfoJsonTools.parseData from each "bookmarks"
 * entry and written back by toJsonString.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import java.util.Date;

/**
 * 1件のしおり。位置はコンテンツの書式の位置文字列、ラベルはページ番号の文字列。
 */
public class ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo {
    public final String location;
    public final String label;
    public final Date updatedAt;
    public final String memo;

    /**
     * After parsing, a missing location, label or memo arrives here as an empty string, not null.
     */
    public ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo(String location, String label, Date updatedAt, String memo) {
        this.location = location;
        this.label = label;
        this.updatedAt = updatedAt;
        this.memo = memo;
    }
}
