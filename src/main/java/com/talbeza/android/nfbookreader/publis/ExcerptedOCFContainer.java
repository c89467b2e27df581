/*
 * Wraps an OCF container so that every publication it hands out is an ExcerptedEPUBPublication
 * limited to the same allowed id set, while lengths, streams and close go straight to the wrapped
 * container.
 */
package com.talbeza.android.nfbookreader.publis;

import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.OCFContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public class ExcerptedOCFContainer implements OCFContainer {

    private OCFContainer container;
    private Set<String> allowedIds;

    public ExcerptedOCFContainer(OCFContainer container, Set<String> allowedIds) {
        this.container = container;
        this.allowedIds = allowedIds;
    }
    
    /**
     * Each call makes a new wrapper around whatever the container returns, sharing this
     * container's set instance.
     */
    private EPUBPublication wrap(EPUBPublication publication) {
        return new ExcerptedEPUBPublication(publication, allowedIds);
    }
    
    @Override
    public EPUBPublication getDefaultPublication() {
        return wrap(container.getDefaultPublication());
    }

    @Override
    public EPUBPublication getPublication(String path) {
        return wrap(container.getPublication(path));
    }

    @Override
    public long getContentLength(String path) {
        return container.getContentLength(path);
    }

    @Override
    public InputStream openStream(String path) throws IOException {
        // Streams are not filtered, so any path in the container can still be opened.
        return container.openStream(path);
    }

    @Override
    public void close() throws IOException {
        container.close();
    }
}
