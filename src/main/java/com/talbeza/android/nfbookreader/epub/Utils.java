/*
 * Static helpers for the EPUB code: finding a chapter by URI, parsing and trimming URIs,
 * formatting a colour for CSS and bounds-checked list access.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Color;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class Utils {
    private Utils() {
    }

    /**
     * Linear search with URI.equals on rawUri, so callers strip fragments first; returns -1 when
     * there is no match.
     */
    public static int indexOfUri(URI uri, List<Chapter> chapters) {
        for (int i = 0; i < chapters.size(); ++i) {
            if (chapters.get(i).rawUri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Alpha is scaled to 0–1 and Locale.US keeps a dot as the decimal mark; opaque red 0xFFFF0000
     * gives "rgba(255,0,0,1.000000)".
     */
    public static String toCssColor(int color) {
        String fmt = "rgba(%d,%d,%d,%f)";
        Object[] args = {Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255.0F};
        return String.format(Locale.US, fmt, args);
    }

    /**
     * Returns null for any other type and for strings that do not parse.
     */
    public static URI toUri(Serializable s) {
        if (s instanceof URI) return (URI) s;
        if (s instanceof String) {
            try {
                return new URI((String) s);
            } catch (URISyntaxException e) {
                // not a valid URI
            }
        }
        return null;
    }

    /**
     * Cuts the text at the first '#', so "a.xhtml#ch1" becomes "a.xhtml"; a URI without a fragment
     * is returned unchanged.
     */
    public static URI stripFragment(URI uri) {
        if (uri == null) return null;
        if (uri.getRawFragment() != null) {
            String text = uri.toString();
            int index = text.indexOf('#');
            if (0 <= index) {
                return URI.create(text.substring(0, index));
            }
        }
        return uri;
    }

    /**
     * Reads the list size on every call, so the iterator follows later changes in size.
     */
    public static <E> Iterator<E> iteratorOf(final List<E> items) {
        return new Iterator<E>() {
            int index = 0;

            @Override
            public boolean hasNext() {
                return 0 <= index && index < items.size();
            }

            @Override
            public E next() {
                if (index < 0 || items.size() <= index) throw new NoSuchElementException();
                return items.get(index++);
            }
        };
    }

    /**
     * An out-of-range index adds nothing.
     */
    public static <E> void copyElement(List<E> src, int index, List<? super E> receiver) {
        if (index < 0 || src.size() <= index) {
            return;
        }
        E e = src.get(index);
        receiver.add(e);
    }

    public static int indexOfChapter(URI uri, List<PaginatedChapter> chapters) {
        for (int i = 0; i < chapters.size(); ++i) {
            if (chapters.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }
}
