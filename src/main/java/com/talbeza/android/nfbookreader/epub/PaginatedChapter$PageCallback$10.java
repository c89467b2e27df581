package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.TaskBroker;

/**
 * The text inside an area of the chapter (null without a usable renderer).
 */
class PaginatedChapter$PageCallback$10 implements ResultCallback<String> {
    final PaginatedChapter$PageCallback callback;
    final TaskBroker broker;

    PaginatedChapter$PageCallback$10(PaginatedChapter$PageCallback callback, TaskBroker broker) {
        this.callback = callback;
        this.broker = broker;
    }

    @Override
    public void onResult(String text) {
        broker.setResult(text);
    }
}
