/*
 * Immutable sync record for one content, read and written by ContentsInfoJsonTools.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 1コンテンツのコンテンツ情報。最後に読んだ位置、最終閲覧日時、読了、既読ページ数、しおり。
 * 前回の同期から変更のないコンテンツ (isBulk が false) は位置としおりを持たない。
 */
public class ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo {
    public final String contentId;
    /**
     * Parsed from the JSON "bulk" number: any non-zero value is true, and a missing value counts
     * as 0.
     */
    public final boolean isBulk;
    /** フォーマットごとの書式の位置文字列 (PDF/MAGAZINE: "page", NOVEL: "page,line,offset", EPUB/XMDF: ビューアの位置) */
    public final String bookmarkLocation;
    /**
     * Null when the JSON value is missing or empty. toJsonString writes null back as an empty
     * string.
     */
    public final Date lastViewDate;
    public final ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType formatType;
    public final boolean isBookEnd;
    /**
     * Parsed from "bookmark_number". A missing value becomes 0, and a fractional number is cut
     * toward zero.
     */
    public final int bookmarkNumber;
    public final List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo> bookmarks;

    public ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo(String contentId, boolean isBulk, String bookmarkLocation,
            Date lastViewDate, ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType formatType, boolean isBookEnd,
            int bookmarkNumber, List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo> bookmarks) {
        this.contentId = contentId;
        this.isBulk = isBulk;
        this.bookmarkLocation = bookmarkLocation;
        this.lastViewDate = lastViewDate;
        this.formatType = formatType;
        this.isBookEnd = isBookEnd;
        this.bookmarkNumber = bookmarkNumber;
        // The list is wrapped, not copied, so later changes to the caller's list still show
        // through. A null list throws NullPointerException here.
        this.bookmarks = Collections.unmodifiableList(bookmarks);
    }
}
