package com.talbeza.util.epub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * An OCF container: the files of an EPUB and the publications its container document lists.
 * Paths are relative to the container root.
 */
public interface OCFContainer extends Closeable {
    /** The publication of the root file at the given path, or null. */
    EPUBPublication getPublication(String fullPath);

    /** The publication of the first root file, or null. */
    EPUBPublication getDefaultPublication();

    /** Opens a file of the container; null or an IOException when it cannot be read. */
    InputStream openStream(String path) throws IOException;

    /** The size of a file of the container, or -1 when it is missing. */
    long getContentLength(String path);

    @Override
    void close() throws IOException;
}
