package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.ContentChangedListener;

/**
 * A change of the rendered content makes the chapter's pages be drawn again.
 */
class PaginatedChapter$PageCallback$2 implements ContentChangedListener {
    final PaginatedChapter$PageCallback callback;

    PaginatedChapter$PageCallback$2(PaginatedChapter$PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onContentChanged() {
        callback.prepare();
    }
}
