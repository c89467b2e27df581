package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.google.common.util.concurrent.FutureCallback;

/**
 * A link target from an href found at a point (a link's anchor or a note), resolved against the
 * chapter. A failed lookup answers null.
 */
class PaginatedChapter$PageCallback$7 implements FutureCallback<String> {
    final PaginatedChapter$PageCallback callback;
    final TaskBroker broker;

    PaginatedChapter$PageCallback$7(PaginatedChapter$PageCallback callback, TaskBroker broker) {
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
