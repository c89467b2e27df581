/*
 * Computes, from a PaginationParameter and a Chapter, how the chapter is laid out: whether it
 * reflows, whether pages turn two at a time, the page and viewport sizes, the RenderingParameter
 * handed to renderers and the physical side in the spread. Everything is fixed in the constructor,
 * whose order matters: pageSide must be set before effectivePageSide is called, and the
 * hasReflowMargins field before insetRect reads it. computeRects later splits a renderer's
 * RenderingSummary into one rectangle per page.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.android.nflifebrowser.webkit.WebView$ViewportData;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionLayout;
import com.talbeza.util.epub.ViewportProperties;

import java.net.URI;

/**
 * ページネーションのパラメータに応じた Chapter のレイアウトを計算します。
 */
final class ChapterLayout {
    /**
     * ページネーション用のパラメータです。
     */
    final PaginationParameter paginationParameter;

    final Chapter chapter;

    final SpreadLayoutSpec spreadSpec;

    /**
     * リフローで表示するなら true です。
     */
    final boolean reflowable;

    /**
     * ページ 2 枚分でページ送りを行うなら true だとします。
     */
    final boolean spread;

    /**
     * インセット矩形を持つなら true です。
     */
    final boolean hasReflowMargins;

    /**
     * パディング矩形を持つなら true です。
     */
    final boolean hasPadding;

    /**
     * ページビュータイプが指定されていれば true です。
     */
    final boolean hasPageSideOverride;

    /** 大きさです。 */
    final Size2D pageSize;

    /**
     * マージンを除いたページの矩形です。
     */
    final Rect viewportRect;

    /**
     * パディングを持たない場合は null です。
     */
    final Rect paddedRect;

    /**
     * レンダリング用のパラメータです。
     */
    final RenderingParameter renderingParameter;

    /** 見開きの中で置かれる側です。 */
    final PhysicalPageSide physicalSide;


    /**
     * @param paginationParameter ページネーション用のパラメータ
     * @param chapter レイアウトする Chapter
     * @param pageSideOverride 指定されていればスパインアイテムの指定より優先するページの側
     */
    public ChapterLayout(
            PaginationParameter paginationParameter, Chapter chapter, SpreadLayoutSpec$PageSide pageSideOverride) {
        if (paginationParameter == null) {
            throw new NullPointerException();
        }
        if (chapter == null) {
            throw new NullPointerException();
        }

        this.paginationParameter = paginationParameter;
        this.chapter = chapter;
        this.spreadSpec = chapter.spreadLayoutSpec;
        // Must be assigned before the first effectivePageSide call just below.
        this.pageSide = pageSideOverride;

        // Reflow needs all three: a reflowable layout mode, a reflowable rendition and a media
        // type not starting with image/.
        this.reflowable =
                this.paginationParameter.layoutMode == BookEPUB$LayoutMode.REFLOWABLE
                        && this.spreadSpec.renditionLayout == SpreadLayoutSpec$RenditionLayout.REFLOWABLE
                        && !this.chapter.mediaType.startsWith("image/")
        ;

        // Precedence order: a CENTER side, then an explicit pageViewType, then singleSpread, then
        // syntheticSpreadDisabled, then the rendition spread. AUTO counts as a spread.
        boolean spread;
        // For example, pageViewType PORTRAIT_DOUBLE with a LEFT side gives a spread, but a CENTER
        // side gives none even then.
        if (effectivePageSide() == SpreadLayoutSpec$PageSide.CENTER) {
            spread = false;
        } else if (this.paginationParameter.pageViewType != null) {
            spread = this.paginationParameter.pageViewType.doublePage;
        } else if (this.paginationParameter.singleSpread) {
            spread = false;
        } else if (this.paginationParameter.syntheticSpreadDisabled) {
            spread = false;
        } else {
            switch (this.spreadSpec.renditionSpread) {
            case NONE:
            case PORTRAIT:
                spread = false;
                break;
            case AUTO:
            case BOTH:
            case LANDSCAPE:
                spread = true;
                break;
            default:
                // Any renditionSpread value not listed above fails here.
                throw new AssertionError();
            }
        }
        this.spread = spread;

        // Must be set before insetRect runs on the next lines, as insetRect reads this field.
        this.hasReflowMargins = hasReflowMargins();
        this.hasPadding =
                !this.paginationParameter.showTitle ? false : hasReflowMargins();
        this.hasPageSideOverride = paginationParameter.pageViewType != null;
        // The width is pageCount for a spread and getSpreadPageCount otherwise; the height is
        // always pageHeight.
        this.pageSize = sizeForSpread(this.spread);
        this.viewportRect = insetRect(this.pageSize);

        // A strip marginTop high at the top, shifted right by marginLeft: with a viewport of
        // 0..960 and marginLeft and marginTop of 20 it is (20, 0, 980, 20).
        this.paddedRect = !this.hasPadding ? null
                : new Rect(
                                    this.viewportRect.left
                                            + this.paginationParameter.marginLeft,
                                    0,
                                    this.viewportRect.right
                                            + this.paginationParameter.marginLeft,
                                    0 + this.paginationParameter.marginTop)
        ;
        {
            // Only the exact type application/pdf selects the PDF renderer; every other type uses
            // the WebView.
            RenderingParameter.RendererType renderingType =
                    this.chapter.mediaType.contentEquals("application/pdf")
                            ? RenderingParameter.RendererType.PDF
                            : RenderingParameter.RendererType.WEBVIEW
            ;
            String contentUri = this.chapter.contentUri.toString();
            URI fallbackContentUri = this.chapter.fallbackContentUri;
            String fallbackUri = fallbackContentUri != null
                    ? fallbackContentUri.toString() : null;

            // -1 は幅、-2 は高さに合わせることを表します。
            int widthSpec = isImage() ? 1 : -1;
            int heightSpec = isImage() ? 1 : -2;

            ViewportProperties viewport = this.spreadSpec.viewport;
            if (viewport != null) {
                double specWidth = viewport.width;
                if (!Double.isNaN(specWidth)) {
                    // A declared viewport size replaces the default, truncated toward zero, so
                    // 600.7 becomes 600; NaN marks an undeclared side.
                    widthSpec = (int) specWidth;
                }

                double specHeight = viewport.height;
                if (!Double.isNaN(specHeight)) {
                    heightSpec = (int) specHeight;
                }
            }

            // 見開き中央に置くページは見開き全体の大きさを基準にします。
            Rect dimension;
            // A CENTER side always sets spread false above, so this holds exactly when the side is
            // CENTER and singleSpread is off.
            if (!this.paginationParameter.singleSpread && !this.spread
                    && effectivePageSide() == SpreadLayoutSpec$PageSide.CENTER) {
                dimension = insetRect(sizeForSpread(true));
            } else {
                dimension = this.viewportRect;
            }
            // With a 960×760 viewport, widthSpec -1 gives 960 and heightSpec -2 gives 760; a
            // raster image with no declared viewport gets 1×1.
            int width = resolveDimension(widthSpec, dimension);
            int height = resolveDimension(heightSpec, dimension);

            // Fixed layouts render at 100 percent font size, and raster images get an empty user
            // style sheet location.
            renderingParameter =
                    new RenderingParameter(
                            renderingType,
                            contentUri,
                            fallbackUri,
                            new Size2D(width, height),
                            reflowable,
                            !reflowable ? 100 : this.paginationParameter.fontSizePercent,
                            this.paginationParameter.fontFace,
                            this.paginationParameter.fontSet,
                            this.paginationParameter.standardFontFamily,
                            isImage() ? ""
                                    : spreadSpec.renditionLayout == SpreadLayoutSpec$RenditionLayout.PREPAGINATED
                                    ? this.paginationParameter
                                            .userStyleSheetLocationPrepaginated
                                    : this.paginationParameter
                                            .userStyleSheetLocationReflowable,
                            paginationParameter.startPage);
        }

        {
            // ページ 2 枚分でページ送りをしないなら見開き全体を使います。
            if (!this.spread) {
                // CENTER never reaches the switch below, since it forces spread false above.
                physicalSide = PhysicalPageSide.SPREAD;
            } else {
                switch (effectivePageSide())
                {
                case DEFAULT:
                    // A DEFAULT side here, possible when the pagination default is itself DEFAULT,
                    // leaves the physical side undetermined.
                    physicalSide = null;
                    break;
                case LEFT:
                    physicalSide = PhysicalPageSide.LEFT;
                    break;
                case RIGHT:
                    physicalSide = PhysicalPageSide.RIGHT;
                    break;
                default:
                    throw new AssertionError();
                }
            }
        }
    }

    /**
     * -1 なら rect2d の幅、-2 なら高さ、それ以外ならそのままの値を返します。
     */
    private static int resolveDimension(int dimen, Rect rect2d) {
        return (dimen == -1) ? rect2d.width()
                : (dimen == -2) ? rect2d.height() : dimen;
    }

    /**
     * Margins shrink only the right and bottom edges, so the rect keeps the top-left of
     * size.toRect(). For example, 1000×800 with every margin at 20 gives right 960 and bottom
     * 760.
     */
    private Rect insetRect(Size2D size) {
        Rect rect = size.toRect();
        if (hasReflowMargins) {
            rect.bottom -= (paginationParameter.marginTop + paginationParameter.marginBottom);
            rect.right -= (paginationParameter.marginLeft + paginationParameter.marginRight);
        }

        return rect;
    }

    private Size2D sizeForSpread(boolean spread) {
        // This picks the width of the page box; the pagination parameter supplies both candidate
        // values.
        int dimension = spread ? paginationParameter.pageCount
                : paginationParameter.getSpreadPageCount();
        return new Size2D(dimension, paginationParameter.pageHeight);
    }
    private final SpreadLayoutSpec$PageSide pageSide;

    private SpreadLayoutSpec$PageSide effectivePageSide() {
        // An explicit override wins; otherwise the spine item's side is used, with DEFAULT
        // replaced by the pagination default.
        SpreadLayoutSpec$PageSide side;
        if (pageSide != null) {
            side = pageSide;
        } else {
            side = chapter.spreadLayoutSpec.pageSide;
            if (side == SpreadLayoutSpec$PageSide.DEFAULT) {
                side = paginationParameter.defaultPageSide;
            }
        }
        return side;
    }

    public static boolean isLargeEnough(
            int reflowWidth, int reflowHeight, int contentWidth, int contentHeight) {
        // True only when the reflow area is more than twice the content on both axes: 1000×800
        // against 400×300 gives true, while 500×300 gives false because 1000 ≤ 1000.
        return !(false || reflowWidth <= contentWidth * 2 || reflowHeight <= contentHeight * 2);
    }

    private boolean hasReflowMargins() {
        boolean result = false;
        // Margins apply only when justify is set and the rendition is reflowable.
        if (paginationParameter.justify) {
            switch (spreadSpec.renditionLayout) {
            case REFLOWABLE:
                result = true;
                break;
            case PREPAGINATED:
                result = false;
                break;
            default:
                throw new AssertionError();
            }
        }
        return result;
    }

    private boolean isImage() {
        String mediaType = chapter.mediaType;
        // SVG is excluded, so it keeps the width/height-fitting defaults rather than the 1×1 image
        // sizing.
        return mediaType.startsWith("image/")
                && !mediaType.contentEquals("image/svg+xml");
    }

    /**
     * summary のページネーションの種類に応じて、ページごとの矩形を計算します。
     * @param summary レンダリング結果
     * @return ページごとの矩形
     */
    public final Rect[] computeRects(Renderer$RenderingSummary summary) {
        RenderingParameter rp = this.renderingParameter;
        Rect[] rects;
        switch (summary.paginationType) {
        case TOP_TO_BOTTOM: {
            Rect dimension = summary.contentRect;
            // Ceiling division: a content height of 2500 with a page height of 1000 gives
            // (1000+2500-1)/1000 = 3 pages starting at top, top+1000 and top+2000; zero height
            // gives no pages.
            int dimension1 = (rp.height + dimension.height() - 1) / rp.height;
            rects = new Rect[dimension1];
            for (int i = 0; i < dimension1; ++i) {
                int[] proxy2i = new int[]{dimension.top
                        + rp.height * i};
                rects[i] = new Rect(
                        0,
                        proxy2i[0],
                        rp.width,
                        proxy2i[0]
                                + rp.height);
            }
        }
            break;
        case RIGHT_TO_LEFT: {
            Rect dimension = summary.contentRect;
            // Pages run leftwards from the right edge: with right 3000, content width 2500 and
            // page width 1000, the rects span 2000–3000, 1000–2000 and 0–1000.
            int dimension1 = (rp.width + dimension.width() - 1) / rp.width;
            rects = new Rect[dimension1];
            for (int i = 0; i < dimension1; ++i) {
                int[] proxy2i = new int[]{dimension.right
                        - rp.width * i};
                rects[i] = new Rect(
                        proxy2i[0] - rp.width,
                        0,
                        proxy2i[0],
                        rp.height);
            }
        }
            break;
        case NONE: {
            // Viewport data with positive width and height wins over contentRect; either way the
            // result is a single page.
            WebView$ViewportData vpd = summary.webviewContentViewportData;
            Rect res =
                    ((vpd != null) && vpd.width > 0 && vpd.height > 0)
                            ? new Rect(
                                    0,
                                    0,
                                    vpd.width,
                                    vpd.height)
                            : summary.contentRect;
            rects = new Rect[]{res};
        }
            break;
        default:
            throw new AssertionError();
        }
        return rects;
    }
}
