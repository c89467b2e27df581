package com.talbeza.android.nfbookreader.epub;

import java.net.URI;

/**
 * Converts between the paths of a container (relative URIs such as "OEBPS/ch1.xhtml") and the
 * URIs under which they are read (internal URIs, resolved against the base).
 */
public final class OCFContentProvider$URIConverter {
    final URI base;

    public OCFContentProvider$URIConverter(URI base) {
        if (base == null) {
            throw new NullPointerException();
        }
        this.base = base;
    }

    /** The internal URI of a container path; null when it cannot be resolved. */
    public URI toInternal(URI uri) {
        try {
            return base.resolve(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The container path of an internal URI; null when the URI is not under the base. */
    public URI toExternal(URI uri) {
        URI relative = base.relativize(uri);
        return relative == uri || relative.isAbsolute() ? null : relative;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OCFContentProvider$URIConverter && base.equals(((OCFContentProvider$URIConverter) o).base);
    }

    @Override
    public int hashCode() {
        return base.hashCode();
    }
}
