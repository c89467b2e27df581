/*
 * Holds one set of pagination settings that never changes after construction. The constructor
 * checks the required builder fields, and when a page view type is given it replaces six of the
 * layout-related settings. equals and hashCode take all twenty fields into account, so two
 * parameters that differ in any field compare as unequal. getSpreadPageCount derives the number of
 * pages in a spread from pageCount.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

final class PaginationParameter {

    public final boolean singleSpread;
    public final int pageHeight;
    public final int pageCount;

    public final int fontSizePercent;
    public final BookEPUB$FontFace fontFace;
    public final String fontSet;
    public final String standardFontFamily;
    public final BookEPUB$LayoutMode layoutMode;
    public final boolean syntheticSpreadDisabled;
    public final boolean justify;
    public final SpreadLayoutSpec$PageSide defaultPageSide;
    public final BookEPUB$OMFPageViewType pageViewType;
    public final String userStyleSheetLocationReflowable;
    public final String userStyleSheetLocationPrepaginated;
    public final int marginTop;
    public final int marginBottom;
    public final int marginLeft;
    public final int marginRight;
    public final boolean showTitle;
    public final int startPage;

    /**
     * The checks run before any field is set. The first null found, in this order, throws a
     * NullPointerException naming that field. pageViewType and the numeric and boolean fields are
     * not checked.
     */
    private PaginationParameter(PaginationParameter$Builder builder) {
        if(builder.fontFace == null) {
            throw new NullPointerException("fontFace");
        } else if(builder.fontSet == null) {
            throw new NullPointerException("fontSet");
        } else if(builder.standardFontFamily == null) {
            throw new NullPointerException("standardFontFamily");
        } else if(builder.layoutMode == null) {
            throw new NullPointerException("layoutMode");
        } else if(builder.defaultPageSide == null) {
            throw new NullPointerException("defaultPageSide");
        } else if(builder.userStyleSheetLocationReflowable == null) {
            throw new NullPointerException("userStyleSheetLocationReflowable");
        } else if(builder.userStyleSheetLocationPrepaginated == null) {
            throw new NullPointerException("userStyleSheetLocationPrepaginated");
        }
        this.pageCount = builder.pageCount;
        this.pageHeight = builder.pageHeight;
        this.singleSpread = builder.singleSpread;
        this.fontSizePercent = builder.fontSizePercent;
        this.fontFace = builder.fontFace;
        this.fontSet = builder.fontSet;
        this.standardFontFamily = builder.standardFontFamily;
        this.userStyleSheetLocationReflowable = builder.userStyleSheetLocationReflowable;
        this.userStyleSheetLocationPrepaginated = builder.userStyleSheetLocationPrepaginated;
        this.marginTop = builder.marginTop;
        this.marginBottom = builder.marginBottom;
        this.marginLeft = builder.marginLeft;
        this.marginRight = builder.marginRight;
        this.startPage = builder.startPage;
        // Without a page view type, the builder's layout, font, justification, page side and
        // showTitle settings are used as given.
        if(builder.pageViewType == null) {    // OMFのページビュー指定なし
            this.layoutMode = builder.layoutMode;
            this.syntheticSpreadDisabled = builder.syntheticSpreadDisabled;
            this.justify = builder.justify;
            this.defaultPageSide = builder.defaultPageSide;
            this.pageViewType = null;
            this.showTitle = builder.showTitle;
        } else {    // OMFのページビュー指定あり
            // With a page view type, the builder's values for these six fields are ignored. The
            // layout is forced to pre-paginated adjoined, with synthetic spreads, justification and the title
            // off and the page side centred.
            this.layoutMode = BookEPUB$LayoutMode.PREPAGINATED_ADJOINED;
            this.syntheticSpreadDisabled = false;
            this.justify = false;
            this.defaultPageSide = SpreadLayoutSpec$PageSide.CENTER;
            // The type is resolved against singleSpread through the builder, so the stored type
            // can differ from the one the builder held.
            this.pageViewType = builder.resolvePageViewType();
            this.showTitle = false;
        }
    }

    /**
     * The byte argument is never read. This constructor only gives the builder a way to reach the
     * private one.
     */
    PaginationParameter(PaginationParameter$Builder builder, byte unused) {
        this(builder);
    }

    /**
     * For example, pageCount 3 gives 3 when singleSpread is set and 6 otherwise.
     */
    public final int getSpreadPageCount() {
        if(singleSpread){
            return pageCount;
        } else {
            return 2 * pageCount;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof PaginationParameter)) {
            return false;
        }
        PaginationParameter other = (PaginationParameter) o;
        // Enums and the page view type are compared by identity, so two null page view types are
        // equal. The strings are compared with equals, and after the constructor's checks they
        // cannot be null.
        return other != null
               && pageCount == other.pageCount
               && pageHeight == other.pageHeight
               && singleSpread == other.singleSpread
               && fontSizePercent == other.fontSizePercent
               && fontFace == other.fontFace
               && fontSet.equals(other.fontSet)
               && standardFontFamily.equals(other.standardFontFamily)
               && layoutMode == other.layoutMode
               && syntheticSpreadDisabled == other.syntheticSpreadDisabled
               && justify == other.justify
               && defaultPageSide == other.defaultPageSide
               && pageViewType == other.pageViewType
               && userStyleSheetLocationReflowable.equals(other.userStyleSheetLocationReflowable)
               && userStyleSheetLocationPrepaginated.equals(other.userStyleSheetLocationPrepaginated)
               && marginTop == other.marginTop
               && marginBottom == other.marginBottom
               && marginLeft == other.marginLeft
               && marginRight == other.marginRight
               && showTitle == other.showTitle
               && startPage == other.startPage;
    }

    @Override
    public final int hashCode() {
        // Starts from pageCount shifted left by 16 and XORed with pageHeight, then folds in each
        // further field by multiplying by 7 and XORing. Overflow just wraps. For example,
        // pageCount 2 and pageHeight 800 give 131072 ^ 800 = 131872, which times 7 is 923104.
        int temp = (pageCount << 16) ^ pageHeight;
        temp *= 7;
        temp ^= Boolean.valueOf(singleSpread).hashCode();
        temp *= 7;
        temp ^= fontSizePercent;
        temp *= 7;
        temp ^= fontFace.hashCode();
        temp *= 7;
        temp ^= fontSet.hashCode();
        temp *= 7;
        temp ^= standardFontFamily.hashCode();
        temp *= 7;
        temp ^= layoutMode.hashCode();
        temp *= 7;
        temp ^= Boolean.valueOf(syntheticSpreadDisabled).hashCode();
        temp *= 7;
        temp ^= Boolean.valueOf(justify).hashCode();
        temp *= 7;
        temp ^= defaultPageSide.hashCode();
        temp *= 7;
        // A null page view type adds 0, which fits with equals treating two null types as equal.
        temp ^= pageViewType == null ? 0 : pageViewType.hashCode();
        temp *= 7;
        temp ^= userStyleSheetLocationReflowable.hashCode();
        temp *= 7;
        temp ^= userStyleSheetLocationPrepaginated.hashCode();
        temp *= 7;
        temp ^= marginTop;
        temp *= 7;
        temp ^= marginBottom;
        temp *= 7;
        temp ^= marginLeft;
        temp *= 7;
        temp ^= marginRight;
        temp *= 7;
        temp ^= Boolean.valueOf(showTitle).hashCode();
        temp *= 7;
        temp ^= startPage;
        return temp;
    }

    /**
     * These constants are the builder's starting values. defaultPageViewType is null, so a new
     * builder has no page view type and the standard paginator path is chosen.
     */
    public static final BookEPUB$FontFace defaultFontFace = BookEPUB$FontFace.AUTHOR;

    public static final BookEPUB$LayoutMode defaultLayoutMode = BookEPUB$LayoutMode.REFLOWABLE;

    public static final SpreadLayoutSpec$PageSide initialPageSide = SpreadLayoutSpec$PageSide.DEFAULT;

    public static final BookEPUB$OMFPageViewType defaultPageViewType = null;

}
