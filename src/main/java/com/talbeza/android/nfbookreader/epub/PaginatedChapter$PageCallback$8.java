package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.google.common.util.concurrent.FutureCallback;

/**
 * The note at a point, as a link target; null when there is none. A failed lookup
 * answers null.
 */
class PaginatedChapter$PageCallback$8 implements FutureCallback<String> {
    final PaginatedChapter$PageCallback callback;
    final TaskBroker broker;

    PaginatedChapter$PageCallback$8(PaginatedChapter$PageCallback callback, TaskBroker broker) {
        this.callback = callback;
        this.broker = broker;
    }

    @Override
    public void onSuccess(String target) {
        broker.setResult(callback.chapter.createLinkTarget(target));
    }

    @Override
    public void onFailure(Throwable t) {
        broker.setResult(null);
    }
}
