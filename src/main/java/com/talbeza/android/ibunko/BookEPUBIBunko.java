/*
 * Applies the app's stored reader settings to an EPUB book and records the page progression
 * direction after pagination. supportsPagination pushes font size, font face, font set, title
 * display, synthetic spread and content-type layout from Config into the book's pagination
 * parameters, and postProcess writes the resulting direction back to Config and to the BookInfo
 * stored there. isOpen also restores an HTML cache named by the BookInfo passed to the
 * constructor.
 */
package com.talbeza.android.ibunko;

import android.content.Context;
import android.graphics.Color;

import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.epub.AbstractBookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB$FontFace;
import com.talbeza.android.nfbookreader.epub.BookEPUB$LayoutMode;
import com.talbeza.android.nfbookreader.epub.BookEPUB$OMFPageViewType;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

/**
 * EPUBブック
 */
public class BookEPUBIBunko extends BookEPUB {
    public static final BookEPUBIBunko$ContentType defaultContentType =
            BookEPUBIBunko$ContentType.EPUB_STANDARD;
    public static final BookEPUB$OMFPageViewType defaultPageViewType =
            BookEPUB$OMFPageViewType.PORTRAIT_SINGLE;
    public static final int defaultTextColor = Color.parseColor("#3B3B3B");

    /**
     * Read in isOpen to find an HTML cache to restore.
     */
    private BookInfo bookInfo;

    /**
     * Set by BookInfo.createFixedLayoutBook / createReflowBook on the book they create.
     */
    public boolean createdFromBookInfo = false;

    /**
     * コンストラクタ
     * @param contentsRoot コンテンツの配置場所など、OCFコンテナの情報
     */
    public BookEPUBIBunko(final Context context, final BookInfo info, final OCFContainer contentsRoot) {
        super(context, contentsRoot);
        bookInfo = info;
    }

    /**
     * Save page progression direction to Config
     * @param pageProgressionDirection ePUBの場合のみのスプレッドのページの並び順(PageProgressionDirection
     * を参照)
     */
    public static void savePageDirection(final PageProgressionDirection pageProgressionDirection) {
        // Both matching cases dereference bookInfo, so a BookInfo must already be stored under the
        // "BookInfo" key; right-to-left maps to index 0 and TO_RIGHT, left-to-right and
        // top-to-bottom to index 1 and TO_LEFT, and any other direction changes nothing.
        Config dataManager = Config.getInstance();
        BookInfo bookInfo = (BookInfo)dataManager.getObject("BookInfo", (Object) null);
        switch (pageProgressionDirection) {
            case RIGHT_TO_LEFT:
                dataManager.putValue("directionindex", 0);
                bookInfo.pageDirection = BookInfo$PageDirection.TO_RIGHT;
                break;
            case LEFT_TO_RIGHT:
            case TOP_TO_BOTTOM:
                dataManager.putValue("directionindex", 1);
                bookInfo.pageDirection = BookInfo$PageDirection.TO_LEFT;
                break;
            default:
                break;
        }
    }

    /**
     * ユーザー設定をブック情報に反映する
     */
    public static void applyDisplaySettings(AbstractBookEPUB epubbook) {
        Config dataManager = Config.getInstance();

        // フォントサイズ
        // デフォルトの値として、fontSizeを使っている
        float fontSize = dataManager.getFloat("fontsize", epubbook.fontSize);
        // Only positive finite sizes are accepted; 0, a negative value, infinity or NaN (which
        // fails both comparisons) throws IllegalArgumentException. The cast below requires
        // epubbook to be a BookEPUBIBunko.
        if (fontSize > 0 && fontSize < Float.POSITIVE_INFINITY) {
            epubbook.fontSize = fontSize;
            ((BookEPUBIBunko) epubbook).superApplyFontSize();
        } else {
            throw new IllegalArgumentException();
        }

        // フォントタイプ
        String fontFaceString = dataManager.getString("fontname", "Author");
        BookEPUB$FontFace fontFace = null;
        // Matching is case-sensitive: "Serif" and "Sansserif" select those faces, and every other
        // string, including the "Author" default, selects AUTHOR.
        if ("Serif".equals(fontFaceString)) {
            fontFace = BookEPUB$FontFace.SERIF;
        } else if ("Sansserif".equals(fontFaceString)) {
            fontFace = BookEPUB$FontFace.SANS_SERIF;
        } else {
            fontFace = BookEPUB$FontFace.AUTHOR;
        }
        if (fontFace != null) {
            epubbook.paginationParams.fontFace = fontFace;
        } else {
            throw new NullPointerException();
        }

        
        // 言語タイプ
        String fontSet = dataManager.getString("fontset", "ja");
        if (fontSet != null) {
            epubbook.paginationParams.fontSet = fontSet;
        } else {
            throw new NullPointerException();
        }

        // 「目次」タイトルを表示するか否か
        boolean showTitle = dataManager.getBoolean("disp_title", true);
        epubbook.paginationParams.showTitle = showTitle;

        // 見開き表示で、表紙等をシングルページで表示するか否か
        boolean enableSynthesicSpread = dataManager.getBoolean("disp_synthetic_spread", true);

        // The stored flag enables synthetic spreads, so it is inverted to fit the disabled field.
        epubbook.paginationParams.syntheticSpreadDisabled = !enableSynthesicSpread;

        // OMF対応
        BookEPUBIBunko$ContentType contentType =
                BookEPUBIBunko$ContentType.fromValue(dataManager.getInteger("epubcontenttype", -1));
        // EPUB_STANDARD and OMF_STANDARD each reset the page side and clear the view type;
        // OMF_ADVANCED leaves page side and layout mode as they are and only fills in a missing
        // view type.
        switch (contentType) {
        case EPUB_STANDARD:
            {
                epubbook.setPageSide(SpreadLayoutSpec$PageSide.DEFAULT);
                epubbook.setPageViewType((BookEPUB$OMFPageViewType)null);
                
                // 紙書籍イメージ表示を行うか否か(EPUB固定レイアウトの場合のみ)
                boolean isPageAdjoined = dataManager.getBoolean("disp_adjoined", false);
                // Adjoined prepaginated layout is chosen only when disp_adjoined is true; the
                // default false gives reflowable layout.
                if (isPageAdjoined) {
                    epubbook.setLayoutMode(BookEPUB$LayoutMode.PREPAGINATED_ADJOINED);
                } else {
                    epubbook.setLayoutMode(BookEPUB$LayoutMode.REFLOWABLE);
                }
            }
            break;
        case OMF_STANDARD:
            {
                epubbook.setPageSide(SpreadLayoutSpec$PageSide.CENTER);
                epubbook.setLayoutMode(BookEPUB$LayoutMode.PREPAGINATED_ADJOINED);
                epubbook.setPageViewType((BookEPUB$OMFPageViewType)null);
            }
            break;
        case OMF_ADVANCED:
            {
                // OMFViewTypeが未指定の場合は、デフォルト値を使用する
                if (epubbook.paginationParams.pageViewType == null) {
                    // An existing view type is kept, so a value set earlier survives repeated
                    // calls.
                    epubbook.setPageViewType(defaultPageViewType);
                }
            }
            break;
        }
    }

    /**
     * EPUBのページめくり方向を保存する
     * @param content ページネーション済みのコンテンツ
     */
    @Override
    public final PaginatedContent postProcess(final PaginatedContent content) {
        // A null content is passed through without saving a direction; otherwise the same instance
        // is returned after saving.
        if (content != null) {
            savePageDirection(content.getProgressionDirection());
        }
        return content;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isOpen() {
        // The cache is only restored once the superclass has opened the book; a failed open
        // returns false with the cache untouched.
        if (!super.isOpen()) {
            return false;
        }

        // htmlキャッシュファイルがある場合は読み込む
        String htmlCache = bookInfo.getHtmlCache();
        if (htmlCache != null) {
            restoreCache(htmlCache);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean supportsPagination() {
        // 表示設定値を反映
        BookEPUBIBunko.applyDisplaySettings(this);
        
        // The settings are reapplied on every call, so each call picks up the current Config
        // values before returning true.
        return true;
    }

    /**
     * 親クラスのフォントサイズ反映処理を呼び出す
     */
    private void superApplyFontSize() {
        // A static method cannot call super, so this helper lets applyDisplaySettings reach the
        // parent's updatePaginationParams, which scales fontSize into paginationParams.
        super.updatePaginationParams();
    }
}
