/*
 * Builds the contents-info sync payload from the local database. generate walks each shelf entry
 * and skips any entry with no online item or with an epoch last-open date. For each remaining
 * entry it infers a format from the resume data and emits one ContentsInfo. Only entries flagged
 * as changed carry a converted reading location, a finish flag, a bookmark count and a bookmark
 * list. loadBookmarks and formatLocation supply these, and formatLocation converts both the resume
 * position and each bookmark. The payload closes with a last sync date read from a stored
 * preference.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager$ShelfContentsInfo;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoJsonTools$ContentsInfoJsonData;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo;
import com.talbeza.android.sh_bleach.sync.contents.contentsinfo.ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo;
import com.talbeza.android.sh_bleach.viewer.common.BookMarkListItem;
import com.talbeza.android.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentsInfoJsonDataGererator {
    /**
     * Supplies shelf entries, resume pages, bookmarks, bookmark counts and the last sync date
     * preference.
     */
    private final MGDatabaseManager databaseManager;
    private final MGPurchaseContentsManager purchaseContentsManager;

    public ContentsInfoJsonDataGererator(MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager) {
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
    }

    /**
     * フォーマットごとに、ビューアの記述位置を文字列1つに変換する。
     */
    private static String formatLocation(ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType formatType, int page, int line, int offset, String viewerLocation) {
        // Stays empty for any format not handled below, and loadBookmarks treats an empty result
        // as a bookmark to drop.
        String jsonLocation = "";
        switch(formatType) {
            case PDF:
            case MAGAZINE:
                try {
                    // Only the page is kept and line and offset are ignored, so page 7 becomes
                    // "7".
                    jsonLocation = Integer.toString(page);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case NOVEL:
                try {
                    jsonLocation = new StringBuilder(Integer.toString(page)).append(',').append(line).append(',').append(offset).toString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case XMDF:
            case EPUB:
                // The viewer's own location string is passed through unchanged, so a bookmark with
                // an empty pageRef yields an empty result and is dropped by loadBookmarks.
                jsonLocation = viewerLocation;
                break;
        }
        return jsonLocation;
    }

    /**
     * コンテンツのブックマークを読み込み、位置を変換できたものだけを返す。
     */
    private List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo> loadBookmarks(String contentsId, ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType formatType) {
        // すべてのブックマークデータを取得する
        List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo> bookmarkInfoList = new ArrayList<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo>();

        List<BookMarkListItem> items = new ArrayList<BookMarkListItem>();
        // Fills items in place rather than returning a list, so the list has to exist before the
        // call.
        this.databaseManager.loadBookmarks(items, contentsId);
        for(BookMarkListItem item: items) {
            // For bookmarks, ex1 and ex2 stand in the line and offset slots. For resume data in
            // generate, ex1 and ex2 are page and line instead.
            String location = formatLocation(formatType, item.page, item.ex1, item.ex2, item.pageRef);
            if(location == null || location.length() == 0) {
                continue;
            }

            // ex3 is sent as a decimal string, and the stored millisecond timestamp becomes the
            // bookmark date.
            bookmarkInfoList.add(new ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo(location, Integer.toString(item.ex3), new Date(item.date.longValue()), item.description));
        }
        return bookmarkInfoList;
    }

    public final ContentsInfoJsonTools$ContentsInfoJsonData generate() {
        List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo> contentsInfoList = new ArrayList<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo>();

        List<MGDatabaseManager$ShelfContentsInfo> shelfContentsInfo = this.databaseManager.loadShelfContentsInfos();
        // Compared by value below, so any entry whose last open date equals the epoch is left out
        // of the payload.
        Date sentinelDate = new Date(0);
        for (MGDatabaseManager$ShelfContentsInfo item : shelfContentsInfo) {
            String contentsId = item.cid;
            boolean isBulk = item.changed;
            MGOnlineContentsListItem onlineItem = MGContentsManager.getOnlineItem(item.cid);
            // The online item is needed for its seriesNumber, which separates PDF from MAGAZINE
            // further down.
            if (onlineItem == null) {
                continue;
            }
            Date lastViewDate = item.lastOpenDate;
            if(lastViewDate.equals(sentinelDate)) {
                continue;
            }
            boolean isBookEnd = item.finishReading;

            // 現時点での最新の記述位置を読み込む
            MGDatabaseManager$ResumePageData resumePageData = this.databaseManager.loadResumePage(contentsId);
            // For resume data, ex1, ex2 and ex3 are read as page, line and position.
            int page = resumePageData.ex1;
            int line = resumePageData.ex2;
            int position = resumePageData.ex3;
            String viewerLocation = resumePageData.pageRef;

            int contentsTypeId = onlineItem.seriesNumber;

            // フォーマットタイプを推定する
            ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType formatType;
            if (viewerLocation == null || viewerLocation.length() == 0) {
                if (line == -1 && position == -1) {
                    if (contentsTypeId == 10) {
                        formatType = ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType.PDF;
                    } else {
                        formatType = ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType.MAGAZINE;
                    }
                } else {
                    formatType = ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType.NOVEL;
                }
            } else {
                if (viewerLocation.startsWith("xmdfbookmark")) {
                    formatType = ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType.XMDF;
                } else {
                    formatType = ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$FormatType.EPUB;
                }
            }

            // Entries not changed here since the last sync (CHANGED of SHELF_CONTENT_INFO) still
            // send the format and last view date, but with an empty location, isBookEnd false and
            // no bookmarks.
            if(!isBulk) {
                // 前回の同期から変更がない場合は、記述位置とブックマークを含めない
                contentsInfoList.add(new ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo(contentsId, isBulk, "", lastViewDate, formatType, false, 0, new ArrayList<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo>()));
                continue;
            }

            // 記述位置の書式を変換する
            String jsonViewerLocation = formatLocation(formatType, page, line, position, viewerLocation);
            if (jsonViewerLocation == null) {
                jsonViewerLocation = "";
            }

            // The count comes straight from the database, not from the filtered list. It can
            // therefore exceed the number of bookmarks sent when some bookmark locations convert
            // to empty strings.
            int bookmarkCount = this.databaseManager.loadBookmarkNumber(contentsId);

            // Uses the format inferred from the resume data, so every bookmark of this content is
            // converted the same way.
            List<ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo$BookmarkInfo> bookmarkInfo = this.loadBookmarks(contentsId, formatType);
            ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo contentInfo = new ContentsInfoJsonTools$ContentsInfoJsonData$ContentsInfo(contentsId, isBulk, jsonViewerLocation, lastViewDate,
                                            formatType, isBookEnd, bookmarkCount, bookmarkInfo);
            contentsInfoList.add(contentInfo);
        }
        Date lastSyncDate;
        // The value is text that must match DateUtils.getDateFormat to parse.
        String lastSyncDateValue = this.databaseManager.getPreference("CONTENTS_INFO_LAST_SYNC_DATE");
        // A missing setting uses ContentsInfoJsonTools$ContentsInfoJsonData.defaultDate, but an unparseable one falls
        // back to the epoch, so the two cases can give different dates.
        if (lastSyncDateValue == null) {
            lastSyncDate = ContentsInfoJsonTools$ContentsInfoJsonData.defaultDate;
        } else {
            try {
                lastSyncDate = DateUtils.getDateFormat().parse(lastSyncDateValue);
            } catch (ParseException e) {
                e.printStackTrace();
                lastSyncDate = new Date(0);
            }
        }
        // Entries keep the order returned by loadShelfContentsInfos, minus the skipped ones.
        return new ContentsInfoJsonTools$ContentsInfoJsonData(lastSyncDate, contentsInfoList);
    }
}
