package com.talbeza.util.epub;

/**
 * One item of a package's manifest.
 */
public interface ManifestItem {
    String getId();

    /** The href resolved from the container root, still percent-encoded (a relative URI). */
    String getHref();

    String getMediaType();
}
