/*
 * Runs requests from the proxy on the content looper's thread. The proxy posts a message whose
 * type code picks the action and whose object carries the payload, and handleMessage passes it on
 * to the content or to its search manager. For a sheet request, the result is set on the
 * TaskBroker, which releases the caller waiting on it. For an index lookup, the broker is handed
 * to the content and, if it is not answered at once, left in pendingBrokers.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talbeza.android.nfbookreader.SearchParameter;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.Sheet;

import java.io.Serializable;

final class PaginatedEPUBContentProxy$ContentHandler extends Handler {

    static final int MSG_GET_SHEET = 1;

    static final int MSG_INDEX_OF = 2;

    static final int MSG_SEARCH = 3;

    static final int MSG_SEARCH_CANCEL = 4;

    static final int MSG_FIND_NEXT = 5;

    static final int MSG_FIND_PREV = 6;

    static final int MSG_COMPLETE = 7;

    final PaginatedEPUBContentProxy proxy;

    public PaginatedEPUBContentProxy$ContentHandler(PaginatedEPUBContentProxy proxy, Looper looper) {
        super(looper);
        this.proxy = proxy;
    }

    /**
     * The task becomes the message's obj and is handed to this handler's looper. Messages posted
     * this way are handled one at a time on that looper's thread, in the order they were sent.
     */
    public final void postTask(int type, Object task) {
        obtainMessage(type, task).sendToTarget();
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_GET_SHEET:
                @SuppressWarnings("unchecked")
                TaskBroker<Integer, Sheet> broker = (TaskBroker<Integer, Sheet>) msg.obj;
                Sheet sheet = proxy.content.getSheet(broker.payload);
                broker.setResult(sheet);
                break;
            case MSG_INDEX_OF:
                @SuppressWarnings("unchecked")
                TaskBroker<Serializable, Integer> b = (TaskBroker<Serializable, Integer>) msg.obj;
                PaginatedEPUBContent content = proxy.content;
                // When processBroker returns false, the broker is not answered now but kept in
                // pendingBrokers. The proxy's indexOf caller stays blocked on it meanwhile.
                if(!content.processBroker(b)) {
                    content.pendingBrokers.add(b);
                }
                break;
            case MSG_SEARCH:
                SearchParameter param = (SearchParameter) msg.obj;
                proxy.content.searchManager.search(param.query, param.startPosition, param.options);
                break;
            case MSG_SEARCH_CANCEL:
                proxy.content.searchManager.cancel();
                break;
            case MSG_FIND_NEXT:
                proxy.content.searchManager.findNext();
                break;
            case MSG_FIND_PREV:
                proxy.content.searchManager.findPrevious();
                break;
            case MSG_COMPLETE:
                // Carries no payload. It only sets the content's complete flag, and it is posted
                // by the proxy's onChanged.
                proxy.content.complete = true;
                break;

        }
    }

}
