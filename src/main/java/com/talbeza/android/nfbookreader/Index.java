package com.talbeza.android.nfbookreader;

import java.io.Serializable;

/**
 * An entry of a content's index (table of contents, bookmark): the page it falls on, the reference
 * that locates it in the content, its title and its nesting level.
 */
public class Index implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int position;
    public final Serializable reference;
    public final String title;
    public final int level;

    public Index(int position, Serializable reference, String title) {
        this(position, reference, title, 0);
    }

    public Index(int position, Serializable reference, String title, int level) {
        this.position = position;
        this.reference = reference;
        this.title = title;
        this.level = level;
    }
}
