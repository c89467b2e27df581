/*
 * Opens a work in the viewer that matches its file mode. startViewer uses createIntent only to
 * confirm that a viewer exists and to pack the content ID and four display extras, then redirects
 * that intent to ViewerStarterDummyActivity. That activity later calls openContentWithSync, which
 * cancels content sync, records the last open date and, for novels, makes sure fonts are
 * installed, downloading them first if needed, before starting the real viewer through
 * createIntentForBook.
 */
package com.talbeza.android.sh_bleach.viewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo$FileMode;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.util.BookInfoUtils;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;
import com.talbeza.android.sh_bleach.viewer.ibunko.DownloadFont;
import com.talbeza.android.sh_bleach.viewer.ibunko.DownloadFont.TYPE;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;
import com.talbeza.android.sh_bleach.viewer.magazine.MGViewerActivity;
import com.talbeza.android.sh_bleach.viewer.wallpaper.WallpaperViewerActivity;
import com.talbeza.android.sh_bleach.viewer.xmdf.XmdfViewerActivity;

import java.util.Date;

/**
 * 作品を携帯ビューワで開くための機能（Intentの生成など）を提供するクラス
 */
public class ViewerStarter {
    
   /**
     * 指定された作品を携帯ビューワで開くためのIntentを生成する 
     * @param context 生成に使用するコンテキスト
     * @param contentId 作品のContentID
     * @param fileMode 作品のファイルモード
     * @param extraInfo 作品開くときの指定した追加情報
     * @return ファイルモード及び指定に応じたIntent/ 対応ファイルモードが無い場合はnull
     */
    private static Intent createIntent(Context context, String contentId, BookInfo$FileMode fileMode,
            Bundle extraInfo) {
        Intent intent = null;
        // ファイルモードで分岐
        switch (fileMode) {
        // 小説・PDF
        case FILEMODE_EPUB:
        // All nine text and PDF modes listed here share ReaderActivity; any mode not listed falls
        // to default and yields null.
        case FILEMODE_EPUB_EACH_ENC:
        case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
        case FILEMODE_EPUB_FIXEDLAYOUT:
        case FILEMODE_EPUB3:
        case FILEMODE_EPUB_OMF:
        case FILEMODE_AOZORA:
        case FILEMODE_PDF:
        case FILEMODE_MOJIMONO:
            intent = new Intent(context, ReaderActivity.class);
            break;
        case FILEMODE_MG:
            intent = new Intent(context, MGViewerActivity.class);
            break;
        case FILEMODE_WALLPAPER:
            intent = new Intent(context, WallpaperViewerActivity.class);
            break;
        case FILEMODE_XMDF:
            intent = new Intent(context, XmdfViewerActivity.class);
            break;
        default:
            // 対応するビューワがない
            return null;
        }

        // コンテントIDと表示指定を渡す
        intent.putExtra("CONTENT_ID", contentId);
        // extraInfo must be non-null. Missing keys give defaults: false for the two flags, null
        // for START_INDEX and -1 for START_POS, so an empty bundle yields isLookInside=false and
        // START_POS=-1.
        intent.putExtra("isLookInside", extraInfo.getBoolean("isLookInside", false));
        intent.putExtra("IsStreaming", extraInfo.getBoolean("IsStreaming", false));
        intent.putExtra("START_INDEX", extraInfo.getString("START_INDEX"));
        intent.putExtra("START_POS", extraInfo.getInt("START_POS", -1));
        return intent;
    }
    
    /**
     * 指定されたContentsを該当ビューワで開くため、ViewerStarterDummyActivityを起動します。
     * @param context 生成に使うコンテキスト
     * @param list MGOnlineContentsListItem
     * @param extraInfo 作品開くときの指定した追加情報
     * @param dbManager DBManager
     * @param mgContentsManager mgContentsManager
     */
    public static void startViewer(Context context, MGOnlineContentsListItem list, Bundle extraInfo,
            MGDatabaseManager dbManager,
            MGContentsManager mgContentsManager) {
        BookInfo bookInfo = new BookInfo();
        // The contentId and fileMode read next come from whatever fillBookInfo leaves in bookInfo.
        BookInfoUtils.fillBookInfo(bookInfo, list, dbManager, mgContentsManager);
        Intent intent = null;
        intent = createIntent(context, bookInfo.contentId, bookInfo.fileMode, extraInfo);
        // A file mode with no viewer gives null, and then nothing is started and the caller is not
        // told.
        if (intent != null) {
            // 追加情報はそのままに、起動先をダミーのActivityに差し替える。
            intent.setClass(context, ViewerStarterDummyActivity.class);
            // The dummy activity reads CONTENT_ID and the four extras back from this intent in
            // onResume.
            context.startActivity(intent); 
        }

    }

    /**
     * 同期を止め、最終オープン日時を記録してから作品をビューワで開く。
     * 小説の場合はフォントがインストール済みでなければダウンロードしてから開く。
     */
    public static void openContentWithSync(Context context, MGOnlineContentsListItem book, MGDatabaseManager mDatabaseManager, MGContentsManager mMgContentsManager,SyncManager syncManager) {
        // A null item ends the call with no sync cancel, no date save and no viewer start.
        if (null == book) {
            return;
        }
        // The extras are taken before clearExtras runs, and this local reference is what every
        // later intent receives, including the one built in the download callback.
        final Bundle extraInfo = book.getExtras();
        book.clearExtras();
        BookInfo bookInfo = new BookInfo();
        BookInfoUtils.fillBookInfo(bookInfo, book, mDatabaseManager, mMgContentsManager);

        // With a null syncManager the open goes ahead without cancelling content sync.
        if (null != syncManager) {
            syncManager.cancelSync(SyncConfig$SyncType.CONTENT);
        }
        Date now = new Date();
        ViewerUtil.truncateDateToSecond(now);
        // The last open date is saved before any font check, so it is recorded even when a font
        // download later fails and no viewer opens.
        mDatabaseManager.saveShelfDate(bookInfo.contentId, "LAST_OPEN_DATE", now);

        // 小説の場合はフォントの状態を確認する
        if (bookInfo.isNovel()) {
            TYPE type;

            Object prefSettingData = PublisPreferenceManager.getInstance().getValue(R.string.pref_viewer_font_auto_download);
            int iValue = Integer.parseInt(prefSettingData.toString());
            switch (iValue) {
            case 0:
                type = DownloadFont.TYPE.ALL;
                break;
            case 1:
                type = DownloadFont.TYPE.MINCHO;
                break;
            default:
                type = DownloadFont.TYPE.GOTHIC;
                break;
            }

            // 設定値にかかわらず全フォントを対象とする
            type = TYPE.ALL;
            DownloadFont downloadFont = new DownloadFont(context, type);
            // Legacy fonts are migrated before isInstalled is asked, so the check sees the result
            // of that migration.
            downloadFont.migrateLegacyFonts();

            if (downloadFont.isInstalled()) {
                // インストール済の場合そのまま開く
                Intent intent = createIntentForBook(context, bookInfo, extraInfo);
                if (intent != null) {
                    context.startActivity(intent);
                }

            } else {

                // The open happens asynchronously in this callback, so openContentWithSync can
                // return before any viewer starts; context, bookInfo and extraInfo are captured
                // for that later call.
                downloadFont.startDownload(new DownloadFont.OnDownloadListener() {
                    /**
                     * 処理終了コールバック
                     *
                     * @param code
                     *            0 : 完了、1 / -101 : 何もしない、その他 : エラー表示
                     */
                    @Override
                    public void onResult(int code) {
                        if (code == 0) {
                            // 完了したので開く
                            Intent intent = createIntentForBook(context, bookInfo, extraInfo);
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                        } else if (code == 1 || code == -101) {
                            // 何もしない
                        } else {
                            // Any code other than 0, 1 or -101, for example -1, shows the short
                            // network failure toast and opens nothing.
                            Toast.makeText(context, R.string.s_network_failed_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        } else {
            // Works that are not novels skip the font check and open at once.
            Intent intent = createIntentForBook(context, bookInfo, extraInfo);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Intentを生成して返す。
     * 
     * @param context
     * @param bookInfo
     * @param extraInfo
     * @return 生成したIntent。生成できない場合はnull
     */
    static Intent createIntentForBook(Context context, BookInfo bookInfo, Bundle extraInfo) {
        // Returns null when bookInfo or its fileMode is null, which keeps createIntent from
        // switching on a null enum, or when createIntent finds no viewer for the mode.
        Intent intent = null;

        if (bookInfo != null && bookInfo.fileMode != null) {
            // Intentを生成する
            intent = createIntent(context, bookInfo.contentId, bookInfo.fileMode, extraInfo);
            if (intent == null) {
                // 該当するIntentがない
                intent = null;
            }
        } else {
            // BookInfoが見つからない
            intent = null;
        }
        return intent;
    }
}
