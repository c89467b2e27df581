/*
 * Forwards search commands from the caller to the operator thread as messages 26 to 29; matches
 * return to the receiver stored on the proxy through the handler's message 12.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.SearchManager$Option;
import com.talbeza.android.nfbookreader.SearchManager$ResultReceiver;
import com.talbeza.android.nfbookreader.SearchParameter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

class ProxySearchManager implements SearchManager {
    final ContentOperatorProxy proxy;

    ProxySearchManager(ContentOperatorProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void setResultReceiver(final SearchManager$ResultReceiver receiver) {
        proxy.resultReceiver = receiver;
    }

    /**
     * A null keyword fails at once. Options become a fresh EnumSet copy, but null or empty input
     * maps to the empty set, since EnumSet.copyOf cannot copy an empty collection that is not
     * itself an EnumSet.
     */
    @Override
    public final void search(String keyword, int add, Set<SearchManager$Option> opts) {
        if (keyword == null) {
            throw new NullPointerException();
        }

        Set<SearchManager$Option> options;
        if (opts == null || opts.isEmpty()) {
            options = Collections.emptySet();
        } else {
            options = EnumSet.copyOf(opts);
        }
        SearchParameter parameter = new SearchParameter(keyword, add, options);
        proxy.operatorHandler.sendObject(26, parameter);
    }

    @Override
    public final void cancel() {
        proxy.operatorHandler.send(27);
    }

    @Override
    public final void findNext() {
        proxy.operatorHandler.send(28);
    }

    @Override
    public final void findPrevious() {
        proxy.operatorHandler.send(29);
    }
}
