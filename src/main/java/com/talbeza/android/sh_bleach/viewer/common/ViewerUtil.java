/*
 * Static helpers shared by the viewer screens. They map tap positions to page-move directions
 * using a padding width read from preferences and a menu-area height derived from it, so the tap,
 * content-height and padding methods all depend on getPagePaddingSize. Book-type checks read the
 * current BookInfo from the Config singleton, and getReaderMenuType combines them. Resume data
 * goes through MGDatabaseManager under a key that separates look-inside samples from the full
 * book. The remaining helpers send broadcasts, mute the music stream and cut timestamps to whole
 * seconds.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.WindowManager;

import com.talbeza.android.ibunko.BookEPUBIBunko$ContentType;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager$ResumePageData;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.util.ScreenUtils;

import java.util.Date;
import com.talbeza.android.ibunko.BookInfo$Category;
import com.talbeza.android.ibunko.BookInfo$FileMode;

public class ViewerUtil {
    /**
     * Private constructor blocks instantiation; every method here is static.
     */
    private ViewerUtil() {}
    public static enum TapPageMoveDirection {
        NONE,
        LEFT,
        RIGHT;
    }
    
    public static enum VerticalTapPageMoveDirection {
        NONE,
        UP,
        DOWN;
    }
    
    /**
     * レジュームデータを読み込む
     * @param contentId コンテンツID、中ミテの場合は_lookinsideが付加されたキーを使う
     * @return レジュームデータ
     */
    public static MGDatabaseManager$ResumePageData getResumePageData(MGDatabaseManager udm, boolean isLookInside, String contentId) {
        // Reads through the derived key, so look-inside and full-book positions are stored under
        // separate entries for the same contentId.
        return udm.loadResumePage(getResumeKey(isLookInside, contentId));
    }
    
    /**
     * 指定された位置に対する「現在ページへのタップ」の結果を返す
     * 
     * メニュー領域内のタップは常にNONEを返す
     */
    public static final TapPageMoveDirection getTapPageMoveDirection(Context activity, float x, float y) {
        // Padding comes from preferences and also feeds getTopAreaHeight, so a padding change
        // shifts both the side zones and the menu area.
        int padding = getPagePaddingSize(activity);
        int topAreaHeight = getTopAreaHeight(activity);
        int displayWidth = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        
        // The menu check comes first, so a tap at the far left edge but above topAreaHeight still
        // gives NONE.
        if (y < topAreaHeight) {            
            // メニュー領域
            return TapPageMoveDirection.NONE;
        }
        else if (x < padding) {
            return TapPageMoveDirection.LEFT;
        }
        else if (x > displayWidth - padding) {
            return TapPageMoveDirection.RIGHT;
        }
        return TapPageMoveDirection.NONE;
    }
    
    /**
     * 指定された位置に対する「現在ページへのタップ」の結果を縦方向で返す
     */
    public static final VerticalTapPageMoveDirection getVerticalTapPageMoveDirection(Context activity, float y) {
        int padding = getPagePaddingSize(activity);
        // Unlike the horizontal check, no menu area is excluded, so a tap inside the top padding
        // always returns UP.
        int displayHeight = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        
        if (y < padding) {
            return VerticalTapPageMoveDirection.UP;
        }
        else if (y > displayHeight - padding) {
            return VerticalTapPageMoveDirection.DOWN;
        }
        return VerticalTapPageMoveDirection.NONE;
    }
    
    /**
     * 本体/中ミテの種類に応じてリュームデータに書き込むためのキーを作成する。
     * @param isLookInside 中ミテの場合は true, 本体の場合は false
     * @param contentId ベースのコンテンツID。
     */
    private static String getResumeKey(boolean isLookInside, String contentId) {
        if (isLookInside) {
            // Example: "abc" becomes "abc_lookinside"; a null contentId becomes the string
            // "null_lookinside" through string concatenation.
            return contentId + "_lookinside";
        }
        return contentId;
    }
    
    /**
     * 他アプリに変化を通知する
     */
    public final static void sendOnChangeOtherAppBroadcast(Context activity) {
        Intent intent = new Intent();
        // The intent carries only this action string and no extras, and it is not aimed at any
        // component, so every receiver registered for the action gets it.
        intent.setAction("com.talbeza.android.sh_bleach.ViewerUtil.ACTION_ONCHANGE_OTHER_APP");
        activity.sendBroadcast(intent);
    }
    
    /**
     * Mutes or unmutes only STREAM_MUSIC through AudioManager; other streams are untouched.
     */
    public static final void setMute(Context activity, boolean mute) {
        ((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }
    
    /**
     * レジュームデータを書き込む
     */
    public static void saveResumePageData(MGDatabaseManager udm, boolean isLookInside, String contentId, MGDatabaseManager$ResumePageData data) {
        // Uses the same key rule as getResumePageData, so a save and a later load must pass the
        // same isLookInside flag to meet.
        udm.saveResumePage(getResumeKey(isLookInside, contentId), data);
    }
    
    private final static long truncateToSecond(long time) {
        // Integer division drops milliseconds: 12345 becomes 12000, and since division truncates
        // toward zero, -1500 becomes -1000.
        return (time / 1000) * 1000;
    }
    
    public final static void truncateBookmarkTime(BookMarkListItem dsItem) {
        dsItem.date = Long.valueOf(truncateToSecond(dsItem.date));
    }
    
    public final static void truncateDateToSecond(Date date) {
        // Changes the given Date in place, so every holder of that instance sees the truncated
        // time.
        date.setTime(truncateToSecond(date.getTime()));
    }

    /**
     * ミュート設定を取得する
     * @return ミュート設定値が0以外の場合true
     */
    public final static boolean isMuteSettingOn() {
        // The stored value is cast to Integer and unboxed, so a missing value throws
        // NullPointerException and a non-Integer value throws ClassCastException.
        int mute = (Integer)PublisPreferenceManager.getInstance().getValue(R.string.name_viewer_video_mute);
        return (mute != 0);
    }
    
    /**
     * 描画の再開を通知する
     */
    public final static void sendRestartRenderingBroadcast(Context activity) {
        Intent intent = new Intent();
        intent.setAction("com.talbeza.android.sh_bleach.ViewerUtil.ACTION_RESTART_RENDERING");
        activity.sendBroadcast(intent);
    }
    
    public static final boolean isComicEpub() {
        BookInfo bookInfo = (BookInfo)Config.getInstance().getObject("BookInfo", null);
        if (bookInfo == null) {
            return false;
        }
        // Fixed-layout and OMF EPUBs always count as comics; plain EPUB3 counts only when its
        // category is not NOVEL.
        switch (bookInfo.fileMode) {
        case FILEMODE_EPUB_FIXEDLAYOUT:
        case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
        case FILEMODE_EPUB_OMF:
            return true;
        
        case FILEMODE_EPUB3:
            if (bookInfo.category == BookInfo$Category.NOVEL) {
                return false;
            }
            return true;
            
        default:
            return false;
        }
    }
    
    public final static void toggleMute(Context activity) {
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        
        // The choice follows the stored video-mute setting, not the stream's current state:
        // setting zero mutes the stream, any other value unmutes it.
        if (!isMuteSettingOn()) {            
            ViewerUtil.setMute(activity, true);
        }
        else {
            ViewerUtil.setMute(activity, false);
        }
    }
    
    public static final boolean isPdf() {
        BookInfo bookInfo = (BookInfo)Config.getInstance().getObject("BookInfo", null);
        return (bookInfo != null && bookInfo.fileMode == BookInfo$FileMode.FILEMODE_PDF);
    }
    
    public static final int getPagePaddingSize(Context activity) {
        int paddingId = 0;
        // On the settings screen the padding key depends on which settings XML is shown, not on
        // the open book.
        if (activity instanceof SettingViewerActivity) {
            SettingViewerActivity settingActivity = (SettingViewerActivity)activity;
            boolean isThumbnailSetting = false;
            if (settingActivity.settingId == R.xml.setting_viewer_common
                    || settingActivity.settingId == R.xml.setting_viewer_nihongo
                    || settingActivity.settingId == R.xml.setting_viewer_nihongo_bleach) {
                isThumbnailSetting = true;
            }
            paddingId = (isThumbnailSetting?R.string.name_viewer_thumbnail_page_padding_size:R.string.name_viewer_main_page_padding_size);
        }
        else {
            boolean isThumbnailSetting = false;
            BookInfo bookInfo = (BookInfo)Config.getInstance().getObject("BookInfo", null);
            if (bookInfo != null) {
                // Text-style formats, and EPUB3 novels, use the thumbnail padding key; every other
                // format, or no BookInfo, uses the main key.
                switch (bookInfo.fileMode) {
                case FILEMODE_AOZORA:
                case FILEMODE_EPUB:
                case FILEMODE_EPUB_EACH_ENC:
                case FILEMODE_MOJIMONO:
                case FILEMODE_XMDF:
                    isThumbnailSetting = true;
                    break;
                case FILEMODE_EPUB3:
                    if (bookInfo.category == BookInfo$Category.NOVEL) {
                        isThumbnailSetting = true;
                    }
                    break;
                default:
                    break;
                }
            }
            paddingId = (isThumbnailSetting?R.string.name_viewer_thumbnail_page_padding_size:R.string.name_viewer_main_page_padding_size);
        }
        
        // The preference value is turned into a string and parsed, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(PublisPreferenceManager.getInstance().getValue(paddingId).toString());
    }
    
    public static final BookEPUBIBunko$ContentType getContentType() {
        // The value -1 is used when the key is absent; a stored non-Integer value throws
        // ClassCastException on the cast.
        Object type = Config.getInstance().getObject("epubcontenttype", Integer.valueOf(-1));
        return BookEPUBIBunko$ContentType.fromValue(((Integer) type).intValue());
    }
    
    public static final int getContentHeight(Context activity) {
        // Example: a 1280 display height with a 520 top area leaves 760 for content.
        return ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - getTopAreaHeight(activity);
    }
    
    // メニュー領域の高さ
    private static int getTopAreaHeight(Context activity) {
        // Example: a 1000 screen height gives 400; with a default value of 60 and padding 30, 400
        // + 30 × 0.666 = 419.98, truncated to 419.
        int headerHeight = (int)(ScreenUtils.getScreenHeight(PublisPreferenceManager.getInstance().context) * 0.4F);
        return (int)(headerHeight + (PublisPreferenceManager.getInstance().getDefaultValue() - ViewerUtil.getPagePaddingSize(activity)) * 0.666F);
    }
    
    public static enum ReaderMenuType {
        INDEX,
        CONTENTS,
        NONE;
    }
    public final static ReaderMenuType getReaderMenuType() {
        // Comic EPUB is checked before PDF, so CONTENTS wins over NONE; any other book, or no
        // book, gets INDEX.
        ReaderMenuType menuType = ReaderMenuType.INDEX;
        
        if (ViewerUtil.isComicEpub()) {
            menuType = ReaderMenuType.CONTENTS;
        }else if(ViewerUtil.isPdf()){
            menuType = ReaderMenuType.NONE;
        }
        return menuType;
    }
}
