package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nflifebrowser.webkit.WebView$BookmarkData;
import com.google.common.util.concurrent.FutureCallback;

/**
 * The index of a position inside the chapter, from the renderer's bookmark there: the chapter URI
 * with a "-acs-position-" fragment (read back by the fragment resolver) and the bookmark's caption
 * as title. Without a bookmark the index is the chapter itself.
 */
class PaginatedChapter$PageCallback$6 implements FutureCallback<WebView$BookmarkData> {
    final PaginatedChapter$PageCallback callback;
    final TaskBroker broker;
    final String chapterUri;

    PaginatedChapter$PageCallback$6(PaginatedChapter$PageCallback callback, TaskBroker broker, String chapterUri) {
        this.callback = callback;
        this.broker = broker;
        this.chapterUri = chapterUri;
    }

    @Override
    public void onSuccess(WebView$BookmarkData data) {
        if (data == null) {
            broker.setResult(new Index(Integer.MIN_VALUE, chapterUri, null));
        } else {
            broker.setResult(new Index(Integer.MIN_VALUE,
                    chapterUri + "#-acs-position-" + data.nodeIndex + "-" + data.offset, data.caption));
        }
    }

    @Override
    public void onFailure(Throwable t) {
        broker.setResult(new Index(Integer.MIN_VALUE, chapterUri, null));
    }
}
