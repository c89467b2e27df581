package com.talbeza.util.epub;

/**
 * One item of a package's manifest.
 */
public interface ManifestItem {
    String getId();

    /** The href as written in the manifest, relative to the package document. */
    String getHref();

    String getMediaType();
}
