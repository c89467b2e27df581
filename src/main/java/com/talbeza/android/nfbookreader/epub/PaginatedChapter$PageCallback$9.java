/*
 * Passes a renderer's text lookup at a point to a task broker, handing the text on unchanged, a
 * null one included.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.google.common.util.concurrent.FutureCallback;

/**
 * The text found at a point; a failed lookup answers null.
 */
class PaginatedChapter$PageCallback$9 implements FutureCallback<String> {
    final PaginatedChapter$PageCallback callback;
    final TaskBroker broker;

    PaginatedChapter$PageCallback$9(PaginatedChapter$PageCallback callback, TaskBroker broker) {
        this.callback = callback;
        this.broker = broker;
    }

    @Override
    public void onSuccess(String text) {
        broker.setResult(text);
    }

    @Override
    public void onFailure(Throwable t) {
        // The cause is dropped, so callers cannot tell a failed lookup from a point with no text.
        broker.setResult(null);
    }
}
