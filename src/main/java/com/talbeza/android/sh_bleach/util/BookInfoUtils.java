/*
 * Builds the BookInfo objects the reader opens, either from a downloaded online item or from a
 * plain file path. The online route finds the item through the static
 * MGContentsManager.getOnlineItem, and fillBookInfo then merges three sources: the list item for
 * titles, type, shelf code and sizes, the ContentsInfo row from MGDatabaseManager for format,
 * date, page count and binding, and the saved resume page for progress. When no ContentsInfo row
 * exists, the format is read from MGContentsManager instead, and date, page count and height fall
 * back to null or zero. The file-path route sets only fields taken from the path, plus fixed
 * defaults.
 */
package com.talbeza.android.sh_bleach.util;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo$Category;
import com.talbeza.android.ibunko.BookInfo$FileMode;
import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.ibunko.BookInfo$PageLayout;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.ContentsType;
import com.talbeza.android.util.DateUtils;

import java.text.SimpleDateFormat;

import org.openintents.filemanager.util.FileUtils;

/**
 * BookInfoに関するUtilクラス
 */
public class BookInfoUtils {

    /**
     * 日付を文字列に変換するDateFormatクラスのインスタンス
     */
    private static final SimpleDateFormat dateFormat = DateUtils.createDateFormat();

    /**
     * BookInfoの生成
     *
     * @param contentsID コンテンツID
     * @param databaseManager MGDatabaseManager
     * @param contentsManager MGContentsManager
     * @return 生成したBookInfo、コンテンツが見つからない場合はnull
     */
    public static BookInfo createBookInfo(String contentsID, MGDatabaseManager databaseManager, MGContentsManager contentsManager) {
        BookInfo bookInfo = null;
        MGOnlineContentsListItem onlineContentsListItem = MGContentsManager.getOnlineItem(contentsID);

        // Only a known contents ID gets a BookInfo; an unknown ID returns null without touching
        // the database or the contents manager.
        if (onlineContentsListItem != null) {
            bookInfo = new BookInfo();
            fillBookInfo(bookInfo, onlineContentsListItem, databaseManager, contentsManager);
        }
        return bookInfo;
    }

    /**
     * BookInfoの生成 (a file of the user's own that the file browser hands to the reader)
     *
     * @param filePath the file's full path; its type gives the mode (text, PDF, image zip, EPUB)
     * @param contentsID コンテンツID
     * @return a BookInfo read from the file itself, with no licence and no decryption
     */
    public static BookInfo createBookInfo(String filePath, String contentsID) {
        BookInfo bookInfo = new BookInfo();
        switch (FileUtils.getFileTypeCode(filePath)) {
            case 1:
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_TEXT;
                break;
            case 3:
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_PDF;
                break;
            case 4:
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_IMG;
                break;
            case 7:
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_EPUB;
                break;
            default:
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_UNKNOWN;
                break;
        }
        // fileMode is assigned above before isNovel() is consulted, and the category here can only
        // be NOVEL or COMMIC.
        bookInfo.category = bookInfo.isNovel() ? BookInfo$Category.NOVEL : BookInfo$Category.COMMIC;
        bookInfo.setContentId(contentsID);
        // The title is the file name taken from the path, while filePath keeps the full path so
        // the reader opens the file itself.
        bookInfo.title = FileUtils.getFileName(filePath);
        bookInfo.filePath = filePath;
        // rawFile marks an unmanaged local file; lastPage -1 and noCustomConfig true match the
        // values fillBookInfo sets for online items.
        bookInfo.rawFile = true;
        bookInfo.lastPage = -1;
        bookInfo.noCustomConfig = true;
        bookInfo.pageDirection = BookInfo$PageDirection.AUTO;
        bookInfo.pageLayout = BookInfo$PageLayout.AUTO;
        bookInfo.vertical = false;
        return bookInfo;
    }

    /**
     * BookInfoへの書き込み
     *
     * @param bookInfo 書き込み対象BookInfo
     * @param item 参照するMGOnlineContentsListItem
     * @param databaseManager MGDatabaseManager
     * @param contentsManager MGContentsManager
     * @return 常にtrue
     */
    public static boolean fillBookInfo(BookInfo bookInfo, MGOnlineContentsListItem item, MGDatabaseManager databaseManager, MGContentsManager contentsManager) {
        bookInfo.title = item.getTitle();
        bookInfo.author = item.getSubName();
        // The database row is tried first and its contentFormat is the format code; only when no
        // row exists is the code read from MGContentsManager, and -1 from either source means the
        // format is unknown.
        ContentsInfo contentsInfo = databaseManager.loadContentsInfo(item.contentsId);
        int formatId = -1;
        if (contentsInfo != null) {
            formatId = contentsInfo.contentFormat;
        } else {
            formatId = contentsManager.readContentFormat(item.contentsId);
        }
        if (formatId != -1) {
            // Each listed code maps to exactly one file mode, e.g. 6 gives
            // FILEMODE_EPUB_FIXEDLAYOUT; any code outside 0 to 12 falls back to FILEMODE_MG.
            switch (formatId) {
                case 0:
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_MOJIMONO;
                    break;
                case 1: // MG
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_MG;
                    break;
                case 2: // WP
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_WALLPAPER;
                    break;
                case 3: // SD
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_MUSIC;
                    break;
                case 4: // MV
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_VIDEO;
                    break;
                case 5: // EPUB not FixedLayout
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_EPUB;
                    break;
                case 6: // EPUB FixedLayout
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_EPUB_FIXEDLAYOUT;
                    break;
                case 7: // BF
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_XMDF;
                    break;
                case 8: // EPUB each enc
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_EPUB_EACH_ENC;
                    break;
                case 9: // EPUB each enc Fixedlayout
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_EPUB_OMF;
                    break;
                case 10: // PDF
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_PDF;
                    break;
                case 11: // EPUB Text FixedLayout
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT;
                    break;
                case 12: // EPUB Fixedlayout v3
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_EPUB3;
                    break;
                default:
                    bookInfo.fileMode = BookInfo$FileMode.FILEMODE_MG;
                    break;
            }
        } else {
            // With no format code the mode is inferred from the item: novel or bunko becomes text,
            // wallpaper, sound and video get their media modes, and anything else becomes MG.
            Log.w("PUBLIS", "BookInfoUtils : convertBookInfoToMGOnlineContentsListItem() cannot load content format");
            if (item.isNovelOrBunko()) {
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_MOJIMONO;
            } else if (item.getContentsType() == MGOnlineContentsListItem.ContentsType.wallpaper) {
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_WALLPAPER;
            } else if (item.getContentsType() == MGOnlineContentsListItem.ContentsType.sound) {
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_MUSIC;
            } else if (item.getContentsType() == MGOnlineContentsListItem.ContentsType.video) {
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_VIDEO;
            } else {
                bookInfo.fileMode = BookInfo$FileMode.FILEMODE_MG;
            }
        }
        // Category checks run in this order and the first match wins, so the shelf-code tests are
        // reached only when the contents type is not none, comic, magazine, novel or bunko. For
        // example, a wallpaper item with shelf code "magazine" ends up as COMMIC, not WALLPAPER.
        MGOnlineContentsListItem.ContentsType contentsType = item.getContentsType();
        if (contentsType == MGOnlineContentsListItem.ContentsType.none) {
            bookInfo.category = BookInfo$Category.COMMIC;
        } else if (contentsType == MGOnlineContentsListItem.ContentsType.comic || contentsType == MGOnlineContentsListItem.ContentsType.magazine) {
            bookInfo.category = BookInfo$Category.COMMIC;
        } else if (contentsType == MGOnlineContentsListItem.ContentsType.novel || contentsType == MGOnlineContentsListItem.ContentsType.bunko) {
            bookInfo.category = BookInfo$Category.NOVEL;
        } else if ((item.getShelfCode() != null) && (item.getShelfCode().toUpperCase().equals("AOZORA"))) {
            bookInfo.category = BookInfo$Category.NOVEL;
            bookInfo.fileMode = BookInfo$FileMode.FILEMODE_AOZORA;
        } else if ((item.getShelfCode() != null) && (item.getShelfCode().toUpperCase().equals("MAGAZINE"))) {
            bookInfo.category = BookInfo$Category.COMMIC;
        } else if ((item.getShelfCode() != null) && (item.getShelfCode().equals("らのべ") || item.getShelfCode().equals("ラノベ"))) {
            bookInfo.category = BookInfo$Category.NOVEL;
        } else if (contentsType == MGOnlineContentsListItem.ContentsType.wallpaper) {
            bookInfo.category = BookInfo$Category.WALLPAPER;
        } else {
            // No branch matched, so category keeps whatever value the BookInfo already held.
            Log.e("PUBLIS", "ContentsType not found =>" + contentsType);
        }
        bookInfo.setContentId(item.contentsId);
        {
            // 文字列に"$" が含まれている場合は、"$" より左の文字列を読み取る。読書位置は保存されたページ。
            String[] split = String.valueOf(databaseManager.loadResumePage(item.contentsId).ex1).split("[$]+");
            // The split is on runs of "$" and the first piece is parsed as the page, e.g. "12$3"
            // gives 12. "$5" has an empty first piece, which fails to parse and gives 0, and "$$"
            // splits into an empty array, which also gives 0.
            try {
                if (split.length != 0) {
                    bookInfo.progress = Integer.valueOf(split[0]);
                } else {
                    bookInfo.progress = 0;
                }
            } catch (NumberFormatException numberFormatException) {
                bookInfo.progress = 0;
            }
        }
        // addedDate comes from the item's download date, and updatedDate from the database row
        // date when a row exists.
        bookInfo.addedDate = item.getDownloadDate();
        bookInfo.updatedDate = contentsInfo != null ? contentsInfo.date : null;
        if (contentsInfo != null) {
            // fileName holds the row date formatted with the shared dateFormat rather than a file
            // name; it is null without a row.
            bookInfo.fileName = dateFormat.format(contentsInfo.date);
        } else {
            bookInfo.fileName = null;
        }
        bookInfo.volume = 0;
        bookInfo.publisher = null; // 一覧にも DOWNLOAD_LIST にも出版社は無い
        bookInfo.lastPage = -1;
        bookInfo.favorite = false; // お気に入りを保存する所は無い
        bookInfo.sortOrder = 0;
        // height, pageCount and a definite page direction all need the ContentsInfo row; without
        // it they fall back to 0, 0 and AUTO.
        bookInfo.height = contentsInfo != null ? contentsInfo.mediumImageHeight : 0;
        bookInfo.noCustomConfig = true; // 作品ごとの設定は無い（customConfig は null のまま）
        bookInfo.description = item.getLeadingName();
        bookInfo.thumbnail = null;
        // For online items, isbn carries the cover URL and filePath carries the contents ID, not a
        // filesystem path.
        bookInfo.isbn = item.getCoverUrl();
        bookInfo.filePath = item.contentsId;
        bookInfo.hasCover = false;
        final int MAGAZINE_PAGE_DIRECTION_LEFT = 0; // 左開き
        if (contentsInfo != null) {
            // This test relies on the category block above having already set FILEMODE_AOZORA.
            // Text formats always page to the right; other formats page to the left for binding
            // type 0 and to the right for any other value.
            if (bookInfo.fileMode == BookInfo$FileMode.FILEMODE_AOZORA || bookInfo.fileMode == BookInfo$FileMode.FILEMODE_MOJIMONO) {
                bookInfo.pageDirection = BookInfo$PageDirection.TO_RIGHT;
            } else {
                if (contentsInfo.bindingType == MAGAZINE_PAGE_DIRECTION_LEFT){
                    bookInfo.pageDirection = BookInfo$PageDirection.TO_LEFT;
                } else {
                    bookInfo.pageDirection = BookInfo$PageDirection.TO_RIGHT;
                }
            }
        } else {
            bookInfo.pageDirection = BookInfo$PageDirection.AUTO;
        }
        bookInfo.pageLayout = BookInfo$PageLayout.AUTO;
        bookInfo.seriesName = null;
        bookInfo.vertical = false;
        // language is copied from the item's kind field.
        bookInfo.language = item.kind;
        bookInfo.pageCount = contentsInfo != null ? contentsInfo.numberOfPages : 0;
        bookInfo.subTitle = item.getSubTitle();
        bookInfo.fileSize = item.getTotalSize();
        // The result is true on every path, so callers get no indication of missing data.
        return true;
    }

}
