/*
 * Immutable navigation entry with a title, target URI, nesting level, optional language and hidden
 * flag; the getters return the fields as stored, and none of them returns the language.
 */
package com.talbeza.util.epub;

import java.net.URI;

/**
 * A navigation entry of a publication.
 */
public class EPUBPublicationImpl$NavigationItemImpl implements EPUBPublication$NavigationItem {
    final String title;
    final URI uri;
    final int level;
    /** The language of the title, or null. */
    final String language;
    final boolean hidden;

    public EPUBPublicationImpl$NavigationItemImpl(String title, URI uri, int level, String language, boolean hidden) {
        this.title = title;
        this.uri = uri;
        // Level 0 is a top-level entry; the nav handler passes the depth of the enclosing ol.
        this.level = level;
        this.language = language;
        this.hidden = hidden;
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }
}
