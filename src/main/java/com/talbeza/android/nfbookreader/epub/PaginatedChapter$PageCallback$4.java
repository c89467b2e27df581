package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.TaskBroker;

/**
 * Answers whether the chapter can be rendered: its renderer loaded without missing resources. A
 * renderable chapter gets the renderer's summary if it has none yet, and its pages not laid out
 * yet (a fixed-layout chapter's) are laid out from it before the answer.
 */
class PaginatedChapter$PageCallback$4 implements Renderer$RenderingListener {
    final PaginatedChapter$PageCallback callback;
    final TaskBroker broker;

    PaginatedChapter$PageCallback$4(PaginatedChapter$PageCallback callback, TaskBroker broker) {
        this.callback = callback;
        this.broker = broker;
    }

    @Override
    public void onRenderingFinished(Renderer renderer) {
        PaginatedChapter chapter = callback.chapter;
        boolean ready = !renderer.failed && chapter.renderingController.findMissingResources(renderer) == null;
        if (ready && chapter.renderingSummary == null) {
            chapter.renderingSummary = renderer.renderingSummary;
        }
        if (ready) {
            Rect[] rects = chapter.chapterLayout.computeRects(chapter.renderingSummary);
            for (int i = 0; i < rects.length && i < chapter.pages.size(); i++) {
                chapter.pages.get(i).initLayout(rects[i]);
            }
        }
        broker.setResult(ready);
    }
}
