/*
 * Computes where a figure image is drawn on a page of the renderer's text area and how much text
 * it displaces. The constructor snapshots the renderer's current figureStyle, falls back to a 65
 * percent scale, zero size and black when figureStyle has no font family, reads the image size,
 * and decides whether the figure spreads across two pages. It then derives bounds (the centered
 * block of text lines), drawRect (through computeRect and fitSize) and lineCount. fitSize turns
 * the size setting into a drawn size and sets scaleX and scaleY as a side effect, while the scroll
 * methods decide whether a scrollable image's size replaces the fitted one.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.graphics.Color;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.Size2D;

import java.io.IOException;

class FigureLayout {
    RendererAozora         renderer;
    private String         path;
    /**
     * Width and height from figureStyle; in fitSize negative values are percentages of the given
     * area and 0 means derive from the image's aspect ratio.
     */
    private Size2D         sizeSetting;
    private Size2D         imageSize;
    boolean                fillScreen;
    boolean                spread;
    FigureAlign            align;
    private ImageScrollType       scrollType;
    private ImageScrollDirectionType  scrollDirection;
    int                    lineIndex;
    private int            columnIndex;
    private String         fontFamily;
    private int            fontScale;
    private float          fontSize;
    private int            color;
    private RendererAozora$FontType fontType;

    /**
     * Block of linesPerPage text lines centered between the margins; set once in the constructor.
     */
    private RectF          bounds;
    /**
     * Where the image is drawn; rebuilt by computeRect whenever columnIndex changes through
     * resetScroll.
     */
    private RectF          drawRect;
    /**
     * Amount of text the figure displaces, returned by getLineForColumn when a line overlaps
     * drawRect.
     */
    private int            lineCount;
    boolean                needsReflow;
    private float          scaleX;
    private float          scaleY;

    static enum FigureAlign {
        NORMAL,
        LEFT,
        RIGHT,
    }

    public FigureLayout(RendererAozora renderer, String path, int lineIndex, int columnIndex) {
        this.renderer = renderer;
        this.path = path;
        this.sizeSetting = new Size2D(this.renderer.figureStyle.width, this.renderer.figureStyle.height);
        this.fillScreen = this.renderer.figureStyle.fillScreen;
        this.align = this.renderer.figureStyle.align;
        // Scrolling needs both a type and a direction; if either is NOT_SCROLL both are set to
        // NOT_SCROLL so the two never disagree.
        if (this.renderer.figureStyle.scrollType == ImageScrollType.NOT_SCROLL ||
                this.renderer.figureStyle.scrollDirection == ImageScrollDirectionType.NOT_SCROLL) {
            this.scrollType = ImageScrollType.NOT_SCROLL;
            this.scrollDirection = ImageScrollDirectionType.NOT_SCROLL;
        } else {
            this.scrollType = this.renderer.figureStyle.scrollType;
            this.scrollDirection = this.renderer.figureStyle.scrollDirection;
        }
        // A centered figure ignores the column it was placed at.
        this.columnIndex = (align == FigureAlign.NORMAL) ? 0 : columnIndex;

        if (this.renderer.figureStyle.fontFamily != null) {
            this.fontFamily = this.renderer.figureStyle.fontFamily;
            this.fontScale = this.renderer.figureStyle.fontScale;
            // fontScale is a percentage of baseFontSize: 80 with a base of 20 gives 16.
            this.fontSize = this.renderer.baseFontSize * ((float)this.fontScale) / 100.0f;
            this.color = this.renderer.figureStyle.color;
            this.fontType = this.renderer.figureStyle.fontType;
        } else {
            this.fontFamily = null;
            this.fontScale = 65;
            // With no font family the size is 0, so no space is reserved for fontSize in
            // computeRect or the reflow test.
            this.fontSize = 0f;
            this.color = Color.BLACK;
            this.fontType = RendererAozora$FontType.UNKNOWN;
        }

        try {
            this.imageSize = this.renderer.getImageSize(this.path);
        } catch (IOException e) {
            Log.errorFormat("CAN NOT load a figure path = %s", this.path);
            // A failed load gives a 0x0 image so layout continues; the error is only logged.
            this.imageSize = new Size2D(0, 0);
        }

        this.lineIndex = lineIndex;
        // Decided in order: scrolling always spreads; fill-screen, aligned figures and single-page
        // mode never do; with no size setting, an image wider than the view with aspect ratio
        // between 1 and 3 spreads; otherwise the size fitted to one view is tested the same way. A
        // 1600x900 image in a 1000-wide view has ratio about 1.78 and spreads.
        this.spread = isScrollEnabled() ? true :
            (fillScreen || align != FigureAlign.NORMAL ||
             renderer.singlePage
            ) ? false :
            (
             (sizeSetting.width == 0 && sizeSetting.height == 0) &&
              (imageSize.width > renderer.viewWidth &&
               1f <= ((float)imageSize.width / (float)imageSize.height) &&
               ((float)imageSize.width / (float)imageSize.height) <= 3f)
            ) ? true :
            (
             fitSize(new Size2D(renderer.viewWidth, renderer.viewHeight)).width > renderer.viewWidth &&
              1f <= ((float)fitSize(new Size2D(renderer.viewWidth, renderer.viewHeight)).width / (float)fitSize(new Size2D(renderer.viewWidth, renderer.viewHeight)).height) &&
              (((float)fitSize(new Size2D(renderer.viewWidth, renderer.viewHeight)).width / (float)fitSize(new Size2D(renderer.viewWidth, renderer.viewHeight)).height) <= 3f)
            ) ? true : false;

        // The gap between lines is lineSpacing percent of baseFontSize; n lines take n font sizes
        // plus n-1 gaps, so font 20, spacing 50 and 10 lines give 200 + 90 = 290.
        float spacingFactor = renderer.baseFontSize * renderer.lineSpacing / 100.0f;

        // In vertical text the lines stack across the width, so the line block is the width and
        // lineLength the height; horizontal text swaps them.
        float w = renderer.vertical ?
            renderer.baseFontSize * renderer.linesPerPage + spacingFactor * (renderer.linesPerPage - 1f) : renderer.lineLength;
        float h = renderer.vertical ?
            renderer.lineLength :
            renderer.baseFontSize * renderer.linesPerPage + spacingFactor * (renderer.linesPerPage - 1f);
        // Centers the block between the margins: viewWidth 1000, margins of 50 and w 290 give x =
        // 50 + (900 - 290) / 2 = 355.
        float x = renderer.marginLeft + (renderer.viewWidth - renderer.marginLeft - renderer.marginRight - w) / 2f;
        float y = renderer.marginTop + (renderer.viewHeight - renderer.marginTop - renderer.marginBottom - h) / 2f;
        bounds = new RectF(x, y, x + w, y + h);

        computeRect();

        // Extent along the line direction from the edge the figure is aligned to, plus fontSize
        // for a LEFT-aligned vertical figure; truncating spanSize / baseFontSize and adding 1
        // gives lineCount, so 130 / 20 gives 6 + 1 = 7.
        float spanSize = renderer.vertical ?
            ((align == FigureAlign.LEFT) ?
             drawRect.bottom - bounds.top + fontSize : bounds.bottom - drawRect.top
            ) :
            ((align == FigureAlign.LEFT) ?
             drawRect.right - bounds.left : bounds.right - drawRect.left
            );
        lineCount = (int)(spanSize / renderer.baseFontSize) + 1;
        if (align == FigureAlign.RIGHT) {
            // 右寄せの場合は1行多く確保する
            lineCount += 1;
        }

        // Reflow applies only to an aligned figure in a nonzero column whose drawRect starts left
        // of bounds or whose bottom plus fontSize passes bounds.bottom, compared as truncated
        // ints; resetScroll then moves it to column 0.
        needsReflow = (isNormalAlign() || columnIndex == 0 ||
            ((int)drawRect.left >= (int)bounds.left &&
             (int)bounds.bottom >= (int)drawRect.bottom + fontSize
            ))?
            false : true;
        if (needsReflow) {
            resetScroll();
            needsReflow = true;
        }
    }

    private Size2D fitSize(Size2D area) {
        // Negative settings are percentages of area: width -50 in a 1000-wide area gives 500.
        float w = sizeSetting.width < 0 ? (float)area.width * (float)(-sizeSetting.width) / 100f : (float)sizeSetting.width;
        float h = sizeSetting.height < 0 ? (float)area.height * (float)(-sizeSetting.height) / 100f : (float)sizeSetting.height;
        // A scrollable image that covers the page uses its scroll size instead of the setting.
        if (fitsScroll()) {
            Size2D scrollSize = getScrollSize();
            w = scrollSize.width;
            h = scrollSize.height;
        }
        Size2D size = new Size2D((int)w, (int)h);
        // With both sides zero the image scales uniformly by the tighter axis: 2000x1000 in
        // 1000x800 has raX 2.0 and raY 1.25, so it scales by 0.5 to 1000x500. With one side zero
        // that side follows the other, keeping the aspect ratio; with both set each axis is scaled
        // separately.
        if (size.width == 0 && size.height == 0) {
            float raX = (float)imageSize.width / area.width;
            float raY = (float)imageSize.height / area.height;
            if (raX < raY) {
                scaleX = scaleY = (float)area.height / imageSize.height;
                w = scaleX * imageSize.width;
                h = (float)area.height;
            } else {
                scaleX = scaleY = (float)area.width / imageSize.width;
                w = (float)area.width;
                h = scaleY * imageSize.height;
            }
        } else if (size.height == 0) {
            w = size.width;
            scaleX = scaleY = w / (float)imageSize.width;
            h = scaleY * imageSize.height;
        } else if (size.width == 0) {
            h = size.height;
            scaleX = scaleY = h / (float)imageSize.height;
            w = scaleX * imageSize.width;
        } else {
            scaleX = (float)size.width / (float)imageSize.width;
            scaleY = (float)size.height / (float)imageSize.height;
            w = (float)size.width;
            h = (float)size.height;
        }
        return new Size2D((int)w, (int)h);
    }

    private boolean isScrollEnabled() {
        // BOTH always scrolls, PORTRAIT only in single-page mode and LANDSCAPE only in two-page
        // mode.
        return scrollType == ImageScrollType.BOTH ||
            (scrollType == ImageScrollType.PORTRAIT && renderer.singlePage) ||
            (scrollType == ImageScrollType.LANDSCAPE && !renderer.singlePage);
    }

    private void computeRect() {
        // A spread figure gets the full view, doubled outside single-page mode; a centered one
        // gets one view; an aligned one only the text block. fontSize is reserved off the height.
        int w = spread ? (renderer.singlePage ? renderer.viewWidth : renderer.viewWidth * 2) : (align == FigureAlign.NORMAL) ? renderer.viewWidth : (int)bounds.width();
        int h = (int)(((spread || align == FigureAlign.NORMAL) ? renderer.viewHeight : (int)bounds.height()) - fontSize);
        Size2D area = new Size2D(w, h);
        Size2D size = fitSize(area);

        if (align == FigureAlign.NORMAL) {
            int x = 0;
            int y = 0;
            // A scrollable image that covers the page is drawn from the origin instead of
            // centered.
            if (!fitsScroll()) {
                x = (area.width - size.width) / 2;
                y = (area.height - size.height) / 2;
            }
            drawRect = new RectF(x, y, x + size.width, y + size.height);
        } else {
            float gap = renderer.baseFontSize * renderer.lineSpacing / 100.0f;
            float delta = renderer.baseFontSize + gap;
            float left;
            float right;
            float top;
            float bottom;
            if (renderer.vertical) { // 縦組み
                // Vertical columns run right to left, so column n's right edge is n font sizes
                // plus n-1 gaps in from bounds.right; column 2 with font 20 and gap 10 is 50 in.
                right = bounds.right -
                    (renderer.baseFontSize * columnIndex + gap * ((columnIndex - 1 >= 0) ? columnIndex - 1 : 0));
                left = right - size.width;
                if (align == FigureAlign.LEFT) {
                    top = bounds.top;
                    bottom = top + size.height;
                } else {
                    // A non-LEFT vertical figure sits at the bottom with fontSize left below it.
                    bottom = bounds.bottom - fontSize;
                    top = bottom - size.height;
                }
            } else {  // 横組み
                // In horizontal text column n starts n line pitches (font size plus gap) below
                // bounds.top.
                top = bounds.top + delta * columnIndex;
                bottom = top + size.height;
                if (align == FigureAlign.LEFT) {
                    left = bounds.left;
                    right = left + size.width;
                } else {
                    right = bounds.right;
                    left = right - size.width;
                }
            }
            drawRect = new RectF(left, top, right, bottom);
        }
    }

    /**
     * Returns lineCount if the line at columnIndex overlaps the drawn figure, else 0. The line's
     * edges are tested one gap before its start and one font size after it, and it overlaps if
     * either edge lies strictly inside drawRect, extended by fontSize in horizontal text, with all
     * values truncated to int.
     */
    public final int getLineForColumn(int columnIndex) {
        float gap = renderer.baseFontSize * renderer.lineSpacing / 100.0f;
        float delta = renderer.baseFontSize + gap;
        if (!renderer.vertical) {
            float x0 = bounds.top + columnIndex * delta;
            float x1 = x0 - gap;
            float x2 = x1 + delta;
            if (((int)drawRect.top < (int)x1 && (int)x1 < (int)(drawRect.bottom + fontSize)) ||
                ((int)drawRect.top < (int)x2 && (int)x2 < (int)(drawRect.bottom + fontSize))) {
                return lineCount;
            } else {
                return 0;
            }
        } else {
            float x0 = bounds.right - columnIndex * delta;
            float x1 = x0 + gap;
            float x2 = x1 - delta;
            if (((int)drawRect.left < (int)x2 && (int)x2 < (int)drawRect.right) ||
                ((int)drawRect.left < (int)x1 && (int)x1 < (int)drawRect.right)) {
                return lineCount;
            } else {
                return 0;
            }
        }
    }

    public final void resetScroll() {
        // Puts the figure back at column 0; only drawRect is rebuilt, while bounds and lineCount
        // keep their values.
        columnIndex = 0;
        computeRect();
    }

    public final boolean fitsScroll() {
        // True only when scrolling applies and the scroll size covers the page width, doubled in
        // two-page mode, and the full view height.
        if (!isScrollEnabled()) {
            return false;
        }
        int w = renderer.singlePage ? renderer.viewWidth : renderer.viewWidth * 2;
        Size2D size = getScrollSize();
        return size.width >= w && size.height >= renderer.viewHeight;
    }

    public final Size2D getScrollSize() {
        int width = renderer.singlePage ? renderer.viewWidth : renderer.viewWidth * 2;
        int _w = 0;
        int _h = 0;
        // Horizontal scrolling fixes the height to the view and scales the width, so 600*1500/1000
        // gives 900. Vertical scrolling fixes the width to the page width. Any other direction,
        // or an image with no size, gives 0x0.
        if (scrollDirection == ImageScrollDirectionType.HORIZONTAL && imageSize.height > 0) {
            _w = renderer.viewHeight * imageSize.width / imageSize.height;
            _h = renderer.viewHeight;
        } else if (scrollDirection == ImageScrollDirectionType.VERTICAL && imageSize.width > 0) {
            _w = width;
            _h = _w * imageSize.height / imageSize.width;
        }
        return new Size2D(_w, _h);
    }

    public final boolean isNormalAlign() {
        return align == FigureAlign.NORMAL;
    }
}
