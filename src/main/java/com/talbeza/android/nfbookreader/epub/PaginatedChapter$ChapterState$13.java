/*
 * Task that loadPage posts to the async executor. It asks the renderer to show a CFI position in
 * this chapter, passing the path and fallback unchanged together with a base path built from the
 * chapter's spine index.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.cfi.CFIParser;

import java.util.Locale;

class PaginatedChapter$ChapterState$13 implements Runnable {
    final PaginatedChapter$ChapterState chapterState;
    final String path;
    final int fallback;

    PaginatedChapter$ChapterState$13(PaginatedChapter$ChapterState chapterState, String path, int fallback) {
        this.chapterState = chapterState;
        this.path = path;
        this.fallback = fallback;
    }

    @Override
    public void run() {
        if (chapterState.rendererState != null) {
            // CFI base path of the chapter's spine item.
            Chapter chapter = chapterState.chapter.chapterLayout.chapter;
            String basePath;
            // Without an id, the step is just the spine index: spine index 4 gives /6/4. With id
            // ch2 it becomes /6/4[ch2], with the id escaped by CFIParser.
            if (chapter.id == null) {
                basePath = String.format(Locale.US, "/6/%d", chapter.spineIndex);
            } else {
                basePath = String.format(Locale.US, "/6/%d[%s]", chapter.spineIndex, CFIParser.escape(chapter.id));
            }

            RenderingController$RendererState rendererState = chapterState.rendererState;
            String s = path;
            int n = fallback;
            rendererState.acquire();
            rendererState.renderer.showCfiPosition(s, n, basePath);
        }
    }
}
