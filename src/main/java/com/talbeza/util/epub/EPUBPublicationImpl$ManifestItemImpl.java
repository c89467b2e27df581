/*
 * Immutable holder of a manifest item's id, href and media type; EPUBPublicationImpl builds one
 * for each item in a spine entry's fallback chain.
 */
package com.talbeza.util.epub;

/**
 * A manifest item whose href has been resolved to a container path.
 */
final class EPUBPublicationImpl$ManifestItemImpl implements ManifestItem {
    private final String id;
    private final String href;
    private final String mediaType;

    EPUBPublicationImpl$ManifestItemImpl(String id, String href, String mediaType) {
        this.id = id;
        // The href is stored as given; the caller passes it already resolved from the container
        // root.
        this.href = href;
        this.mediaType = mediaType;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getHref() {
        return href;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }
}
