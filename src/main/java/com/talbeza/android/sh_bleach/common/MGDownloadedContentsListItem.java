/*
 * Holds the content ID, downloaded flag and a numeric type code for one downloaded license entry;
 * the type string is turned into that int by MGContentsManager.parseVersionNumber.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * ダウンロードしているライセンスの情報を保持しているデータクラスです。
 *
 */
public class MGDownloadedContentsListItem {
    public final String contentId;         // コンテンツケース毎のユニークなID
    public final boolean isDownloaded;     // ダウンロードアイテムフラグ
    public final int typeCode;

    public MGDownloadedContentsListItem(String contentId, boolean isDownloaded, String type) {
        this.contentId = contentId;
        this.isDownloaded = isDownloaded;
        this.typeCode = MGContentsManager.parseVersionNumber(type);
    }
}
