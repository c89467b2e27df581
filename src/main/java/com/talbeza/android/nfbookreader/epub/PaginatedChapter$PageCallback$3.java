/*
 * Custom view listener that getChapterState installs for each chapter state. Both callbacks go
 * straight to the owner's notifyCustomView.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.CustomViewListener;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener$CustomViewContainer;

class PaginatedChapter$PageCallback$3 implements CustomViewListener {
    final PaginatedChapter$PageCallback callback;

    PaginatedChapter$PageCallback$3(PaginatedChapter$PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCustomViewHidden() {
        callback.chapter.callback.notifyCustomView(null);
    }

    @Override
    public void onCustomViewShown(CustomViewListener$CustomViewContainer container) {
        callback.chapter.callback.notifyCustomView(container);
    }
}
