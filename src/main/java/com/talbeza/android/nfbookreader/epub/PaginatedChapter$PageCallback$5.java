/*
 * Answers a broker with the chapter-level index once a rendering summary arrives; the summary is
 * ignored, so every result for a given chapter URI is the same.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.TaskBroker;

/**
 * The index of a position at the start of the chapter: the chapter itself.
 */
class PaginatedChapter$PageCallback$5 implements ResultCallback<Renderer$RenderingSummary> {
    final PaginatedChapter$PageCallback callback;
    final TaskBroker broker;
    final String chapterUri;

    PaginatedChapter$PageCallback$5(PaginatedChapter$PageCallback callback, TaskBroker broker, String chapterUri) {
        this.callback = callback;
        this.broker = broker;
        this.chapterUri = chapterUri;
    }

    @Override
    public void onResult(Renderer$RenderingSummary summary) {
        // Integer.MIN_VALUE and a null title, as in the bookmark-less case of the position index.
        broker.setResult(new Index(Integer.MIN_VALUE, chapterUri, null));
    }
}
