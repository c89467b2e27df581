package com.talbeza.util.epub;

import java.net.URI;

/**
 * Turns a reference written in a document into a URI, or null when it cannot be resolved.
 */
public interface URIFilter {
    URI resolve(String reference);
}
