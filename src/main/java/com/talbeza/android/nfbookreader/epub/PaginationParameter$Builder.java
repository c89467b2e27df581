/*
 * Mutable holder of pagination settings with their defaults, which build turns into a
 * PaginationParameter. resolvePageViewType reconciles the chosen page view type with singleSpread.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

public final class PaginationParameter$Builder {

    public int pageCount;

    public int pageHeight;

    public boolean singleSpread;

    public int fontSizePercent = 125;

    public BookEPUB$FontFace fontFace = PaginationParameter.defaultFontFace;

    /**
     * 標準フォントとセリフフォントの言語指定。
     */
    public String fontSet = "ja";

    /**
     * 標準フォントとセリフフォントのフォント指定。
     */
    public String standardFontFamily = "sans-serif";

    public BookEPUB$LayoutMode layoutMode = PaginationParameter.defaultLayoutMode;

    public boolean syntheticSpreadDisabled = false;

    public boolean justify = true;

    public SpreadLayoutSpec$PageSide defaultPageSide = PaginationParameter.initialPageSide;

    public BookEPUB$OMFPageViewType pageViewType = PaginationParameter.defaultPageViewType;

    /**
     * The empty string is the default. PaginationParameter's constructor rejects null for both
     * style sheet locations, and for the font, layout and page side fields.
     */
    public String userStyleSheetLocationReflowable = "";

    public String userStyleSheetLocationPrepaginated = "";

    public int marginTop = 24;

    public int marginBottom = 24;

    public int marginLeft = 10;

    public int marginRight = 10;

    public boolean showTitle = true;

    /**
     * -1 is the default, and it is passed on unchanged to the parameter.
     */
    public int startPage = -1;

    public final PaginationParameter build(){
        // Can throw NullPointerException naming the first required field that is null.
        // pageViewType may be null.
        return new PaginationParameter(this, (byte)0);
    }

    public final BookEPUB$OMFPageViewType resolvePageViewType() {
        BookEPUB$OMFPageViewType pageViewType;
        // A null type stays null, and a type whose portrait flag already equals singleSpread is
        // returned as it is.
        if(this.pageViewType == null){
            pageViewType = null;
        } else {
            pageViewType = this.pageViewType;
            if(singleSpread != pageViewType.portrait){
                // When the spread mode disagrees, the type with the builder's spread mode and the
                // opposite doublePage flag is chosen. For example, a type with portrait false
                // and doublePage false, under singleSpread true, becomes fromFlags(true, true).
                pageViewType = BookEPUB$OMFPageViewType.fromFlags(singleSpread, pageViewType.doublePage^true);
            }
        }
        return pageViewType;
    }

}
