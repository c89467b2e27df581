/*
 * Callable behind hitTest. It starts a word selection at the given point and returns the
 * renderer's startWordSelection result.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.concurrent.Callable;

class PaginatedChapter$ChapterState$8 implements Callable<Boolean> {
    final PaginatedChapter$ChapterState chapterState;
    final PaginatedChapter$ChapterState$SelectionHandler handler;
    final Rect rect;
    final PointF point;

    PaginatedChapter$ChapterState$8(PaginatedChapter$ChapterState chapterState, PaginatedChapter$ChapterState$SelectionHandler handler, Rect rect, PointF point) {
        this.chapterState = chapterState;
        this.handler = handler;
        this.rect = rect;
        this.point = point;
    }

    @Override
    public Boolean call() {
        if (chapterState.rendererState == null) {
            // Without a renderer state, hitTest reports false and nothing is installed.
            return false;
        }

        // The handler is stored on the renderer state before the renderer's own selection listener
        // is replaced with a new RenderingController$RendererState$1 for that state.
        chapterState.rendererState.selectionListener = handler;
        RenderingController$RendererState rendererState = chapterState.rendererState;
        Rect rect = this.rect;
        PointF point = this.point;
        rendererState.acquire();
        rendererState.renderer.selectionListener = new RenderingController$RendererState$1(rendererState);
        // The highlight color is read from the controller's selectionStyle again on every hit
        // test.
        rendererState.renderer.setSelectionHighlightColor(rendererState.controller.selectionStyle);
        return rendererState.renderer.startWordSelection(rect, point);
    }
}
