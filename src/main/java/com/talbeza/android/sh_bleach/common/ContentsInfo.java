/*
 * Holds one downloaded content's metadata exactly as given to the constructor. At construction it
 * also derives a second, viewer-facing set of fields from the same arguments. Derived fields are
 * final and computed once, so they never follow later changes. Only numberOfPages and the
 * look-inside, downloading, progressive, partial and reverse fields can be reassigned afterwards.
 * Fields outside the constructor start at Java defaults or their initialisers: look-inside pages
 * -1 and an empty volumeNumbers.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.ArrayList;
import java.util.Date;

/**
 * ダウンロード済みコンテンツの情報 (info_1_0_0.json の issues 1 件分、DOWNLOAD_LIST の 1 行)
 */
public class ContentsInfo {
    public final String version;
    public final String lastUpdate;
    public final String contentId;
    public final String contentVersion;
    public final String contentName;
    public final String contentDescription;
    public final int contentFormat;
    /**
     * A Boolean rather than a boolean, so null is kept as given and readers must allow for it.
     */
    public final Boolean isMultiLanguage;
    public final ArrayList<String> multiLanguages;
    public final Boolean hasIndexView;
    public final ArrayList<Integer> indexViewPages;
    public final Boolean isDailyPage;
    public final ArrayList<Integer> dailyPages;
    public final ArrayList<Integer> dailyIndexPages;
    public final String contentCover;
    public final String contentCoverSuffix;
    public final int screenOrientation;
    /** ページ数 (ページを結合して読むときは実在するページ数で置き換える, MgvGLSurfaceView) */
    public int numberOfPages;
    public final int bindingType;
    public final String imagePrefix;
    public final String imageSuffix;
    public final String textPrefix;
    public final String textSuffix;
    public final String jsonSuffix;
    public final int coverType;
    public final int mediumImageWidth;
    public final int mediumImageHeight;
    public final int largeImageWidth;
    public final int largeImageHeight;
    public final String copyright;
    public final String issuerName;
    public final String issuerUrl;
    public final Date date;

    /** 立ち読みコンテンツか */
    public boolean isLookInside;

    /*
     * マガジンビューアが読む名前 (info_1_0_0.json / DOWNLOAD_LIST の値を別の名前で持つ):
     * 等倍画像の大きさ (medium_image_*) がページの大きさ、拡大画像の大きさ (large_image_*) が
     * ビットマップの大きさ、綴じ方向 (binding_type) が走査方向とページ送り方向、表紙の種類
     * (cover_type) がページ種別とビューア種別、日替わりページ (daily_page) がページリスト、
     * コンテンツのパスはコンテンツ ID (保存先からの相対パス, MGContentsManager.getContentsFilePath)。
     */
    public final int pageWidth;
    public final int pageHeight;
    public final int bitmapWidth;
    public final int bitmapHeight;
    public final int scanDirection;
    public final int pageDirection;
    /** ネイティブ側は渡されたページの先頭から開く */
    public final int startPage = 0;
    public final int pageType;
    public final int viewerType;
    public final boolean isPageList;
    public final ArrayList<Integer> pageList;
    /** 横向き (見開き) のコンテンツか */
    public final Boolean isSpread;
    public final String contentPath;
    /** 立ち読み範囲の先頭・末尾ページ (-1 は未読込、-2 は立ち読み権限なし) */
    public int lookInsideFirstPage = -1;
    public int lookInsideLastPage = -1;
    /** ダウンロード途中のレコードか (DownloadRunnable が残ったレコードを消す) */
    public boolean downloading;
    /** 順次ダウンロード (プログレッシブ) のコンテンツか */
    public boolean progressive;
    /** 一部の巻だけを持つコンテンツか、とその巻番号 (ExtractJarListener が残す巻) */
    public boolean partial;
    /**
     * A final reference to a list that starts empty; the constructor never adds to it.
     */
    public final ArrayList<Integer> volumeNumbers = new ArrayList<Integer>();
    /** 逆順ダウンロードの種別・状態 (1 同士で逆順, JarRequestParam) */
    public int reverseTypeFlag;
    public int reverseStatusFlag;

    /**
     * Stores every source value, then fills the derived fields from the same arguments, so both
     * names for a value agree at construction.
     */
    public ContentsInfo(String version, String lastUpdate, String contentId, String contentVersion,
            String contentName, String contentDescription, int contentFormat,
            Boolean isMultiLanguage, ArrayList<String> multiLanguages,
            Boolean hasIndexView, ArrayList<Integer> indexViewPages,
            Boolean isDailyPage, ArrayList<Integer> dailyPages, ArrayList<Integer> dailyIndexPages,
            String contentCover, String contentCoverSuffix, int screenOrientation, int numberOfPages,
            int bindingType, String imagePrefix, String imageSuffix, String textPrefix, String textSuffix,
            String jsonSuffix, int coverType, int mediumImageWidth, int mediumImageHeight,
            int largeImageWidth, int largeImageHeight, String copyright, String issuerName,
            String issuerUrl, Date date) {
        this.version = version;
        this.lastUpdate = lastUpdate;
        this.contentId = contentId;
        this.contentVersion = contentVersion;
        this.contentName = contentName;
        this.contentDescription = contentDescription;
        this.contentFormat = contentFormat;
        this.isMultiLanguage = isMultiLanguage;
        // Lists are stored by reference, not copied, so this object and the caller share the same
        // ArrayList instances.
        this.multiLanguages = multiLanguages;
        this.hasIndexView = hasIndexView;
        this.indexViewPages = indexViewPages;
        this.isDailyPage = isDailyPage;
        this.dailyPages = dailyPages;
        this.dailyIndexPages = dailyIndexPages;
        this.contentCover = contentCover;
        this.contentCoverSuffix = contentCoverSuffix;
        this.screenOrientation = screenOrientation;
        this.numberOfPages = numberOfPages;
        this.bindingType = bindingType;
        this.imagePrefix = imagePrefix;
        this.imageSuffix = imageSuffix;
        this.textPrefix = textPrefix;
        this.textSuffix = textSuffix;
        this.jsonSuffix = jsonSuffix;
        this.coverType = coverType;
        this.mediumImageWidth = mediumImageWidth;
        this.mediumImageHeight = mediumImageHeight;
        this.largeImageWidth = largeImageWidth;
        this.largeImageHeight = largeImageHeight;
        this.copyright = copyright;
        this.issuerName = issuerName;
        this.issuerUrl = issuerUrl;
        this.date = date;
        // Page size is the medium image size and bitmap size is the large one. Medium 768x1024 and
        // large 1536x2048 give pageWidth 768 and bitmapHeight 2048.
        this.pageWidth = mediumImageWidth;
        this.pageHeight = mediumImageHeight;
        this.bitmapWidth = largeImageWidth;
        this.bitmapHeight = largeImageHeight;
        // Scan and page direction both copy the binding type, so they cannot differ here.
        this.scanDirection = bindingType;
        this.pageDirection = bindingType;
        // Page type and viewer type both copy coverType.
        this.pageType = coverType;
        this.viewerType = coverType;
        // True only when isDailyPage is Boolean.TRUE and dailyPages is non-null. A null
        // isDailyPage gives false rather than an exception, and TRUE with null pages also gives
        // false.
        this.isPageList = isDailyPage != null && isDailyPage.booleanValue() && dailyPages != null;
        // Set whatever isPageList is, so pageList can be non-null while isPageList is false.
        this.pageList = dailyPages;
        // Only screenOrientation 1 counts; 0, 2 or any other value gives Boolean.FALSE, never
        // null.
        this.isSpread = Boolean.valueOf(screenOrientation == 1);
        this.contentPath = contentId;
    }
}
