/*
 * Forwards an asynchronous render result to the paginator: null cancels rendering; otherwise the
 * direction is fixed if unset, the chapter is added, and the next chapter is laid out.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.ResultCallback;

class RenderCallback implements ResultCallback<Renderer$RenderingSummary> {
    final StandardPaginator paginator;

    RenderCallback(StandardPaginator paginator) {
        this.paginator = paginator;
    }

    @Override
    public final void onResult(Renderer$RenderingSummary summary) {
        if (summary == null) {
            paginator.cancelRendering();
            return;
        }

        paginator.initDirection(summary.leftToRight);
        paginator.addRenderedChapter(summary);
        paginator.updateChapterLayout();
    }
}
