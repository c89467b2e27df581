package com.talbeza.util.epub;

import java.net.URI;

/**
 * One entry of a navigation structure.
 */
public interface EPUBPublication$NavigationItem {
    String getText();

    /** The target, resolved against the container root. */
    URI getUri();

    /** Nesting depth: 0 for a top-level entry. */
    int getLevel();

    boolean isHidden();
}
