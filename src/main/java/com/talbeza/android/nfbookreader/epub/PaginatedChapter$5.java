package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;
import android.os.Message;

import com.talbeza.android.nfbookreader.ResultHandler;

/**
 * Finds the matches of a query in the rendered chapter and sends their areas (null when the
 * renderer failed) to the handler.
 */
class PaginatedChapter$5 implements Renderer$RenderingListener {
    final ResultHandler<Rect[]> handler;
    final String query;
    final String options;

    PaginatedChapter$5(ResultHandler<Rect[]> handler, String query, String options) {
        this.handler = handler;
        this.query = query;
        this.options = options;
    }

    @Override
    public void onRenderingFinished(Renderer renderer) {
        Message message = handler.obtainMessage();
        message.obj = renderer.failed ? null : renderer.findMatchRects(query, options);
        message.sendToTarget();
    }
}
