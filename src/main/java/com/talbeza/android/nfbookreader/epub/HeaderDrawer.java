package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.CountDownLatch;

/**
 * Draws a chapter's running header onto a canvas asynchronously; callers block in awaitFinished
 * until it is drawn or skipped.
 */
final class HeaderDrawer {
    /**
     * Counted down only in finish(), so awaitFinished returns once the header is drawn or the draw
     * is skipped.
     */
    protected final CountDownLatch drawLatch;
    /**
     * Set by canvas.save() in draw() and restored in finish(), so the header's clip and
     * translation do not affect later drawing on the canvas.
     */
    private int savedCanvasState;

    /** the canvas to draw the header to */
    public Canvas canvas;
    /** the side of the page the header is drawn on */
    public PhysicalPageSide pageSide;
    /** the page number shown in the header, or Integer.MIN_VALUE if no page number is shown */
    public int pageNumber;

    public ChapterLayout chapterLayout;

    Rect clipRect;
    int fontSize;
    public int backgroundColor;
    public PaginationType paginationType;
    public RenderingController renderingController;

    HeaderDrawer() {
        this.drawLatch = new CountDownLatch(1);
    }

    /**
     * Builds the header text with the page number, renders it as a small HTML page and draws it
     * to the canvas.
     */
    static void drawHeader(HeaderDrawer drawer, String text) {
        // A null title is treated as empty, so only the page number may show.
        if (text == null) {
            text = "";
        }
        // The page number goes before the text on left and spread pages and after it on right
        // pages, separated by two no-break spaces. For example, page 12 with "Title" on a left
        // page gives "12", two no-break spaces, then "Title".
        switch (drawer.pageSide) {
            case LEFT:
            case SPREAD:
                if (drawer.pageNumber != Integer.MIN_VALUE) {
                    text = drawer.pageNumber + "\u00a0\u00a0" + text;
                }
                break;
            case RIGHT:
                if (drawer.chapterLayout.spread) {
                    // the right half of a spread shows only the page number
                    if (drawer.pageNumber == Integer.MIN_VALUE) {
                        // draw() finishes early for a spread's right half without a page number,
                        // so no header rendering is requested for that case.
                        throw new AssertionError();
                    }
                    text = Integer.toString(drawer.pageNumber);
                } else if (drawer.pageNumber != Integer.MIN_VALUE) {
                    text = text + "\u00a0\u00a0" + drawer.pageNumber;
                }
                break;
            default:
                throw new AssertionError();
        }
        String align = drawer.pageSide == PhysicalPageSide.RIGHT ? "right" : "left";
        int parameterFontSize = drawer.fontSize;
        // A negative fontSize means half the clip height; for example, a 40 px tall header gets
        // 20px text.
        int cssFontSize = parameterFontSize < 0 ? drawer.clipRect.height() / 2 : parameterFontSize;
        // "&" is escaped before "<" so the ampersand in each "&lt;" is not escaped a second time.
        String escapedText = text.replaceAll("&", "&amp;").replaceAll("<", "&lt;");
        // The alpha byte is masked off so %06X always gives six hex digits; 0xFFFFFFFF becomes
        // FFFFFF. Line height equals the clip height, so one line fills the header. Flag 2 is
        // Base64.NO_WRAP, which keeps the data URL on one line.
        String url = "data:text/html;charset=UTF-8;base64,"
                + Base64.encodeToString(String.format("<!DOCTYPE html><meta charset='UTF-8'><title></title><style>*{margin:0 1px;border:none;padding:0;background:#%06X;font-size:%dpx;line-height:%dpx;text-align:%s}</style><p id='-acs-header'>%s",
                Integer.valueOf(drawer.backgroundColor & 0xffffff), Integer.valueOf(cssFontSize),
                Integer.valueOf(drawer.clipRect.height()), align, escapedText)
                .getBytes(), 2);
        int width = drawer.clipRect.width();
        int height = drawer.clipRect.height();
        BookEPUB$FontFace face = BookEPUB$FontFace.SERIF;
        String serifFontFamily = drawer.chapterLayout.renderingParameter.css;
        String monospaceFontFamily = drawer.chapterLayout.renderingParameter.baseUrl;
        int headerFontSize = drawer.fontSize;
        RenderingParameter parameter = new RenderingParameter(RenderingParameter.RendererType.WEBVIEW, url, null, width,
                height, false, 100, face, serifFontFamily, "sans-serif", monospaceFontFamily, headerFontSize);
        // The header page is rendered unpaginated, as a single page the size of the clip.
        PaginationType type = PaginationType.NONE;
        Futures.addCallback(drawer.renderingController.render(parameter, type),
                new HeaderDrawer$2(drawer), RenderingController.getExecutor());
    }

    /**
     * Must run exactly once per draw(), on both the skip path and the render path. Otherwise the
     * canvas stays clipped and awaitFinished never returns.
     */
    final void finish() {
        canvas.restoreToCount(savedCanvasState);
        drawLatch.countDown();
    }

    public final void draw() {
        boolean needRestore = false;
        // The state is saved before any early return, because finish() always restores to it.
        savedCanvasState = canvas.save();

        // The right half of a spread with no page number has nothing to show.
        if (!(chapterLayout.spread
                && PhysicalPageSide.RIGHT.equals(pageSide)
                && pageNumber == Integer.MIN_VALUE)) {
            clipRect = chapterLayout.paddedRect;
            // clipRect returns false when the resulting clip is empty; then there is nothing to
            // draw and the drawer finishes at once.
            if (clipRect != null && canvas.clipRect(clipRect)) {
                // Header drawing then uses coordinates relative to the padded rect's top-left
                // corner.
                canvas.translate(clipRect.left, clipRect.top);
                needRestore = true;
            }
        }
        if (!needRestore) {
            finish();
            return;
        }

        RenderingParameter parameter = chapterLayout.renderingParameter;
        // Kept on the drawer because the header markup is built later, after the text arrives.
        fontSize = parameter.version;
        renderingController.renderText(parameter, paginationType, new HeaderDrawer$1(this));
    }

    /**
     * Blocks until the header has been drawn to the Canvas.
     */
    public final void awaitFinished() throws InterruptedException {
        drawLatch.await();
    }
}
