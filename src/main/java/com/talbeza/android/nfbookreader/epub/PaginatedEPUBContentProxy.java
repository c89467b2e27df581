/*
 * Stands in front of pagination content that is driven on another looper's thread. Calls that need
 * an answer, getSheet and indexOf, post a TaskBroker to the content handler and block until the
 * content thread sets the result. Search calls and onChanged are posted without waiting. Events
 * flow back through a ListenerHandler, which the constructor installs as both the content listener
 * and the search receiver. The page number manager, the progression direction and the indices are
 * read directly, without a message.
 */
package com.talbeza.android.nfbookreader.epub;

import android.os.Looper;

import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.PageNoManager$MirroringPageNoManager;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SearchManager$Option;
import com.talbeza.android.nfbookreader.SearchManager$ResultReceiver;
import com.talbeza.android.nfbookreader.SearchParameter;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.Sheet;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.EPUBPublication$NavigationItem;
import com.talbeza.util.epub.EPUBPublication$NavigationList;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * レンダラースレッド上のPaginatedEPUBContentに対する代理オブジェクト（プロキシ）です。
 * アプリ本体のスレッド（UIスレッドその他）からPaginatedEPUBContentにアクセスしてよいのは
 * PaginatedEPUBContent自身が公開しているメソッドのうち、
 * {@link #getPageNoManager()}, {@link #getIndices()}, {@link #getProgressionDirection()} のみです。
 *
 */
final class PaginatedEPUBContentProxy extends PaginatedContent implements SearchManager {

    /**
     * Both handlers reach the content through this field. The content handler works on it on the
     * content looper.
     */
    final PaginatedEPUBContent content;

    final PageNoManager$MirroringPageNoManager pageNoManager;

    private final EPUBPublication publication;

    private final PaginatedEPUBContentProxy$ContentHandler contentHandler;

    /**
     * Receives the search results that ListenerHandler forwards. It stays null until
     * setResultReceiver is called.
     */
    SearchManager$ResultReceiver resultReceiver = null;

    public PaginatedEPUBContentProxy(PaginatedEPUBContent content,
                                     EPUBPublication publication,
                                     Looper listenerLooper, Looper contentLooper) {
        contentHandler = new PaginatedEPUBContentProxy$ContentHandler(this, contentLooper);
        this.content = content;
        pageNoManager = new PageNoManager$MirroringPageNoManager();
        this.publication = publication;
        // The mirroring manager is given the current sheets before the listener handler is
        // installed. The handler then refreshes it on every sheet addition and content change.
        pageNoManager.setSheets(content.sheets);
        PaginatedEPUBContentProxy$ListenerHandler handler = new PaginatedEPUBContentProxy$ListenerHandler(this, listenerLooper);
        // Installing the same handler as listener and as search receiver sends every content and
        // search event through the listener looper.
        content.listener = handler;
        content.searchManager.receiver = handler;
    }

    private static <R> R getBrokerResult(TaskBroker<?, R> broker) {
        try {
            // Blocks the calling thread until the content thread sets the result. An
            // ExecutionException is rethrown as an AssertionError, so a failure in the task shows
            // up as an error in the caller.
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }


    @Override
    public final SearchManager getSearchManager() {
        return this;
    }

    @Override
    public final void setResultReceiver(SearchManager$ResultReceiver receiver) {
        resultReceiver = receiver;
    }

    @Override
    public final int indexOf(Serializable position) {
        // Integer.MIN_VALUE is returned for a null position, or for one that Utils.toUri turns
        // into null.
        int r = Integer.MIN_VALUE;
        if(position != null) {
            if(!(position instanceof Integer)) {
                // An Integer is sent to the content as it is. Anything else is converted to a URI
                // first, and a string that starts with epubcfi becomes a fragment, so
                // "epubcfi(/6/4)" is converted as "#epubcfi(/6/4)".
                if(position.toString().startsWith("epubcfi")) {
                    position = "#" + position;
                }
                position = Utils.toUri(position);
                if(position == null) {
                    return r;
                }
            }
            TaskBroker<Serializable, Integer> broker = new TaskBroker<Serializable, Integer>(position);
            contentHandler.postTask(PaginatedEPUBContentProxy$ContentHandler.MSG_INDEX_OF, broker);
            r = getBrokerResult(broker);
        }
        return r;
    }

    @Override
    public final PageNoManager getPageNoManager() {
        return pageNoManager;
    }

    @Override
    public final Sheet getSheet(int spreadIndex) {
        // The index is boxed into the broker, and the caller waits until the content handler has
        // filled in the sheet.
        TaskBroker<Integer, Sheet> broker = new TaskBroker<Integer, Sheet>(spreadIndex);
        contentHandler.postTask(PaginatedEPUBContentProxy$ContentHandler.MSG_GET_SHEET, broker);
        return getBrokerResult(broker);
    }

    @Override
    public final void search(String query, int start, Set<SearchManager$Option> options) {
        SearchParameter param = new SearchParameter(query, start, options);
        contentHandler.postTask(PaginatedEPUBContentProxy$ContentHandler.MSG_SEARCH, param);
    }

    @Override
    public final void onChanged() {
        // Only posts a message that marks the content complete on its own thread. It does not wait
        // for that message to be handled.
        contentHandler.sendEmptyMessage(PaginatedEPUBContentProxy$ContentHandler.MSG_COMPLETE);
    }

    @Override
    public final void cancel() {
        contentHandler.sendEmptyMessage(PaginatedEPUBContentProxy$ContentHandler.MSG_SEARCH_CANCEL);
    }

    @Override
    public final void findNext() {
        contentHandler.sendEmptyMessage(PaginatedEPUBContentProxy$ContentHandler.MSG_FIND_NEXT);
    }

    @Override
    public final void findPrevious() {
        contentHandler.sendEmptyMessage(PaginatedEPUBContentProxy$ContentHandler.MSG_FIND_PREV);
    }

    @Override
    public final PageProgressionDirection getProgressionDirection() {
        return content.progressionDirection;
    }

    @Override
    public final List<Index> getIndices() {
        // Without a publication, the index list is empty.
        if(publication == null) {
            return Collections.emptyList();
        }
        // The "toc" navigation list is used when it exists. Otherwise the publication's nav points
        // are used.
        EPUBPublication$NavigationList navigationList = publication.getNavigationList("toc");
        EPUBPublication$NavigationItem[] items;
        if(navigationList != null) {
            items = navigationList.getItems();
        } else {
            items = publication.getNavPoints();
        }

        List<Index> r = new ArrayList<Index>(items.length);

        for (EPUBPublication$NavigationItem item : items) {
            if(!item.isHidden()) {
                URI fileUri = item.getUri();
                String text = item.getText();
                int level = item.getLevel();
                // Hidden items are skipped. Each index gets Integer.MIN_VALUE as its position, and
                // only the URI, text and level are taken from the item.
                r.add(new Index(Integer.MIN_VALUE, fileUri, text, level));
            }
        }
        return r;
    }

}
