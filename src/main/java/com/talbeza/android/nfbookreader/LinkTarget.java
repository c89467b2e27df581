package com.talbeza.android.nfbookreader;

import java.io.Serializable;

/**
 * Where a link leads: a URL, a reference within the content (data), an anchor, or a page number
 * (Integer.MIN_VALUE when the link has none).
 */
public class LinkTarget implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url = null;
    public Serializable data = null;
    public String anchor = null;
    public int page = Integer.MIN_VALUE;

    public LinkTarget(String url) {
        this.url = url;
    }

    public LinkTarget(Serializable data) {
        this.data = data;
    }

    public LinkTarget(int page) {
        this.page = page;
    }
}
