/*
 * Estimates and counts the downloadable books among a list of content IDs, using online item data
 * from MGPurchaseContentsManager. It starts a bulk download sync when at least one book qualifies.
 * The estimate is not a real file size: each qualifying comic or magazine counts as 50 MiB, and
 * any other book counts as 5 MiB. The same isDownloadable filter feeds both the size estimate and
 * the count.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.util.List;

/**
 * バッチダウンロードのジョブ管理用クラス.
 */
public class BookshelfBatchDownload {
    /* バッチダウンロード対象容量判定用定数 */
    private static final int DOWNLOAD_SIZE_SMALL_BOOK = 5 * 1024 * 1024;
    /**
     * Both sizes are in bytes: 5 MiB is 5,242,880 and 50 MiB is 52,428,800.
     */
    private static final int DOWNLOAD_SIZE_LARGE_BOOK = 50 * 1024 * 1024;

    public final MGPurchaseContentsManager purchaseManager;
    public final MGDatabaseManager databaseManager;
    public final MGFileManager fileManager;
    public final SyncManager syncManager;

    public final Context context;

    /**
     * コンストラクタ。
     * @param purchaseManager 購入コンテンツ情報マネージャ。
     * @param databaseManager DBマネージャ。
     * @param fileManager ファイルマネージャ。
     * @param syncManager 同期マネージャ。
     * @param context コンテキスト。
     */
    public BookshelfBatchDownload(MGPurchaseContentsManager purchaseManager, MGDatabaseManager databaseManager,
                                  MGFileManager fileManager, SyncManager syncManager, Context context) {
        this.purchaseManager = purchaseManager;
        this.databaseManager = databaseManager;
        this.fileManager = fileManager;
        this.syncManager = syncManager;
        this.context = context;
    }

    /**
     * ダウンロード可能な対象だけをサイズ計算する。
     * @return byte単位の容量
     */
    static long calculateDownloadSize(List<String> ids) {
        int smallBooks = 0; // 5MBとして数える書籍点数
        int largeBooks = 0; // 50MBとして数える書籍点数
        for (final String id : ids) {
            MGOnlineContentsListItem info = MGPurchaseContentsManager.getOnlineItem(id);
            // IDs with no online item, or whose item fails isDownloadable, add nothing.
            if (info == null || !isDownloadable(info)) {
                continue;
            }
            if (info.isComicOrMagazine()) {
                largeBooks++;
            } else {
                smallBooks++;
            }
        }
        // The casts make the arithmetic long, since 41 or more large books would exceed the int
        // range. Two comics and three other books give 2 × 52,428,800 + 3 × 5,242,880 =
        // 120,586,240 bytes.
        return smallBooks * (long) DOWNLOAD_SIZE_SMALL_BOOK + largeBooks * (long) DOWNLOAD_SIZE_LARGE_BOOK;
    }

    public static boolean isDownloadable(MGOnlineContentsListItem contentsInfo) {
        // An item qualifies only when matchesStatusFlags(223) is false and it is either a download
        // target or an extra download target.
        boolean isEncrypted = !contentsInfo.matchesStatusFlags(223);
        return isEncrypted && (contentsInfo.isDownloadTarget() || contentsInfo.isExtraDownloadTarget());
    }

    static int countDownloadable(List<String> ids) {
        int booksPieces = 0; // 本棚内ダウンロード対象本の合計冊数

        for (final String id : ids) {
            MGOnlineContentsListItem info = MGPurchaseContentsManager.getOnlineItem(id);
            if (info == null || !isDownloadable(info)) {
                continue;
            }
            booksPieces++;
        }
        return booksPieces;
    }

    /**
     * 一括ダウンロードを同期処理として開始する。同期処理はメインの本棚の書籍のうち
     * ダウンロード可能なものを順にダウンロードする。
     * @param ids 対象の書籍のコンテンツID (メインの本棚の書籍)
     */
    public final void startDownload(List<String> ids) {
        // The IDs only gate the request: the sync is started by type alone, and no size check
        // happens here.
        if (countDownloadable(ids) > 0) {
            syncManager.requestStartSync(SyncConfig$SyncType.DOWNLOAD_CONTENT_ALL);
        }
    }
}
