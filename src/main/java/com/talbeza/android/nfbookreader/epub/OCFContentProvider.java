package com.talbeza.android.nfbookreader.epub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.util.epub.OCFContainer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the files of the open OCF containers to the renderers. A container is registered by
 * getConverter(), which gives it a URI "content://&lt;authority&gt;/&lt;key&gt;/"; the file "a/b.xhtml" of the
 * container is read as "content://&lt;authority&gt;/&lt;key&gt;/a/b.xhtml". Read-only.
 */
public final class OCFContentProvider extends ContentProvider {
    private static final Map<String, OCFContainer> containers = new HashMap<String, OCFContainer>();
    private static int nextKey = 0;

    /** The converter of the container, registering the container on its first call. */
    public static synchronized OCFContentProvider$URIConverter getConverter(OCFContainer container) {
        String key = null;
        for (Map.Entry<String, OCFContainer> entry : containers.entrySet()) {
            if (entry.getValue() == container) {
                key = entry.getKey();
                break;
            }
        }
        if (key == null) {
            key = Integer.toString(nextKey++);
            containers.put(key, container);
        }
        return new OCFContentProvider$URIConverter(URI.create("content://" + StaticConfig.ocfId + "/" + key + "/"));
    }

    /** The container the converter was made for, or null when it is not one of this provider's. */
    public static synchronized OCFContainer getContainer(OCFContentProvider$URIConverter converter) {
        String key = keyOf(converter.base);
        return key == null ? null : containers.get(key);
    }

    private static String keyOf(URI uri) {
        if (!"content".equals(uri.getScheme()) || !StaticConfig.ocfId.equals(uri.getAuthority())) {
            return null;
        }
        String path = uri.getPath();
        if (path == null || path.length() < 2) {
            return null;
        }
        int slash = path.indexOf('/', 1);
        return slash < 0 ? path.substring(1) : path.substring(1, slash);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("read-only: " + uri);
        }
        String key = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        final OCFContainer container;
        synchronized (OCFContentProvider.class) {
            container = key == null ? null : containers.get(key);
        }
        String path = uri.getPath();
        if (container == null || path == null || path.length() <= key.length() + 2) {
            throw new FileNotFoundException(uri.toString());
        }
        final InputStream in;
        try {
            in = container.openStream(path.substring(key.length() + 2));
        } catch (IOException e) {
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        final ParcelFileDescriptor[] pipe;
        try {
            pipe = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            closeQuietly(in);
            throw new FileNotFoundException(e.getMessage());
        }
        // The file is copied into the pipe on its own thread, so the reader gets it as it comes.
        new Thread("OCFContentProvider") {
            @Override
            public void run() {
                OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.error("cannot serve OCF file", e);
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }.start();
        return pipe[0];
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // Nothing more to do with a stream that will not close.
        }
    }

    @Override
    public String getType(Uri uri) {
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    /** Nothing can be queried: the files are only read through openFile(). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
