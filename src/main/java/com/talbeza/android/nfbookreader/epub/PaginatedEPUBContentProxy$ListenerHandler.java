/*
 * Carries events from the content and its search manager over to the listener looper. Each
 * callback becomes a message with a type code, and handleMessage, running on that looper, forwards
 * it to the proxy's listener or result receiver. The proxy, not the content, is passed on as the
 * source. Sheet additions and content changes also refresh the proxy's page number manager in the
 * calling thread, before the message is queued.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.SearchManager$Result;
import com.talbeza.android.nfbookreader.SearchManager$ResultReceiver;
import com.talbeza.android.nfbookreader.rendering.CustomViewListener$CustomViewContainer;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent$ContentListener;
import com.talbeza.android.nfbookreader.rendering.Sheet;

final class PaginatedEPUBContentProxy$ListenerHandler extends Handler implements SearchManager$ResultReceiver,
        PaginatedContent$ContentListener {

    static final int MSG_SHEET_ADDED = 1;

    static final int MSG_CONTENT_CHANGED = 2;

    static final int MSG_SHEET_REMOVED = 3;

    static final int MSG_SEARCH_RESULT = 4;

    static final int MSG_INDEX_TITLE_CHANGED = 5;

    static final int MSG_CUSTOMVIEW_UPDATED = 6;

    static final int MSG_COMPLETE = 7;

    final PaginatedEPUBContentProxy proxy;

    public PaginatedEPUBContentProxy$ListenerHandler(PaginatedEPUBContentProxy proxy, Looper looper) {
        super(looper);
        this.proxy = proxy;
    }

    @Override
    public final void onResult(SearchManager$Result result, int state) {
        // The state travels in arg1 and the result in obj, and handleMessage reads them back from
        // there.
        obtainMessage(MSG_SEARCH_RESULT, state, 0, result).sendToTarget();
    }

    @Override
    public final void onCustomViewUpdated(CustomViewListener$CustomViewContainer container) {
        obtainMessage(MSG_CUSTOMVIEW_UPDATED, container).sendToTarget();
    }

    @Override
    public final void onContentChanged(PaginatedContent content) {
        // The page number manager gets the new sheet list right away, before the message is
        // queued, so it is already current when the listener hears of the change.
        proxy.pageNoManager.setSheets(proxy.content.sheets);
        sendEmptyMessage(MSG_CONTENT_CHANGED);
    }

    @Override
    public final void onSheetAdded(PaginatedContent content, Sheet sheet) {
        proxy.pageNoManager.setSheets(proxy.content.sheets);
        obtainMessage(MSG_SHEET_ADDED, sheet).sendToTarget();
    }

    @Override
    public final void onTitleChanged(String title) {
        obtainMessage(MSG_INDEX_TITLE_CHANGED, title).sendToTarget();
    }

    @Override
    public final void onSheetRemoved(PaginatedContent content, Sheet sheet) {
        obtainMessage(MSG_SHEET_REMOVED, sheet).sendToTarget();
    }

    @Override
    public final void onPaginationFinished() {
        obtainMessage(MSG_COMPLETE).sendToTarget();
    }

    @Override
    public final void handleMessage(Message msg) {
        // The listener is read once for each message. When it is null the message is dropped, and
        // that includes MSG_SEARCH_RESULT, even though that case goes to resultReceiver.
        PaginatedContent$ContentListener listener = proxy.listener;
        if(listener != null) {
            switch(msg.what) {
                case MSG_SHEET_ADDED:
                    // The proxy is passed as the content argument, so listeners only ever see the
                    // proxy and never the content object behind it.
                    listener.onSheetAdded(proxy, (Sheet) msg.obj);
                    break;
                case MSG_CONTENT_CHANGED:
                    listener.onContentChanged(proxy);
                    break;
                case MSG_SHEET_REMOVED:
                    listener.onSheetRemoved(proxy, (Sheet) msg.obj);
                    break;
                case MSG_SEARCH_RESULT:
                    // Search results go to the receiver given through setResultReceiver, with the
                    // state taken back out of arg1.
                    proxy.resultReceiver.onResult((SearchManager$Result) msg.obj, msg.arg1);
                    break;
                case MSG_INDEX_TITLE_CHANGED:
                    listener.onTitleChanged((String) msg.obj);
                    break;
                case MSG_CUSTOMVIEW_UPDATED:
                    listener.onCustomViewUpdated((CustomViewListener$CustomViewContainer) msg.obj);
                    break;
                case MSG_COMPLETE:
                    listener.onPaginationFinished();
                    break;
            }
        }
    }

}
