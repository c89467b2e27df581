/*
 * Holds one root file entry, its path and media type. Its publication is opened on first request
 * and then returned from the cache.
 */
package com.talbeza.util.epub;

import java.io.IOException;

final class AbstractOCFContainer$RootFile {

    final AbstractOCFContainer container;
    public final String fullPath;
    public final String mediaType;
    private EPUBPublication publication;

    public AbstractOCFContainer$RootFile(AbstractOCFContainer container, String fullPath, String mediaType) {
        this.container = container;
        this.fullPath = fullPath;
        this.mediaType = mediaType;
    }

    /**
     * If construction throws, publication stays null and the next call tries again.
     */
    public final EPUBPublication openPublication() throws IOException {
        if (publication == null) {
            publication = new EPUBPublicationImpl(container, fullPath);
        }
        return publication;
    }
}
