/*
 * Callable that draw runs on the sync executor and waits for. It draws the chapter onto the canvas
 * using the chapter's search state and the page side and rendition layout of its spread layout
 * spec.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;

import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;
import com.talbeza.util.epub.SpreadLayoutSpec$RenditionLayout;

import java.util.concurrent.Callable;

class PaginatedChapter$ChapterState$3 implements Callable<DrawResult> {
    final PaginatedChapter$ChapterState chapterState;
    final Canvas canvas;
    final boolean flag;

    PaginatedChapter$ChapterState$3(PaginatedChapter$ChapterState chapterState, Canvas canvas, boolean flag) {
        this.chapterState = chapterState;
        this.canvas = canvas;
        this.flag = flag;
    }

    @Override
    public DrawResult call() {
        if (chapterState.rendererState == null) {
            // While there is no renderer state, nothing is drawn and draw returns null.
            return null;
        }

        RenderingController$RendererState rendererState = chapterState.rendererState;
        Renderer$SearchState searchState = chapterState.chapter.searchState;
        Canvas canvas2 = canvas;
        SpreadLayoutSpec$PageSide pageSide = chapterState.chapter.chapterLayout.chapter.spreadLayoutSpec.pageSide;
        SpreadLayoutSpec$RenditionLayout renditionLayout = chapterState.chapter.chapterLayout.chapter.spreadLayoutSpec.renditionLayout;
        // flag carries draw's robot argument through to RendererState.draw unchanged.
        boolean flag = this.flag;
        return rendererState.draw(searchState, canvas2, pageSide, renditionLayout, flag);
    }
}
