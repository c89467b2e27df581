/*
 * Index entry whose base position array is {page, 0, 0}. Its own line field holds the page
 * argument, id holds the label and indented holds the bookmark flag.
 */
package com.talbeza.android.nfbookreader.aozora;

import com.talbeza.android.nfbookreader.Index;

public class RendererAozora$AozoraIndex extends Index {
    final RendererAozora renderer;

    public RendererAozora$AozoraIndex(RendererAozora renderer, int line, int page, String label, boolean bookmark) {
        super(line, new int[]{page, 0, 0}, label);
        this.renderer = renderer;
        this.id = label;
        this.line = page;
        this.indented = bookmark;
    }

    public final String id;
    public int line = 0;
    public boolean indented = false;
}
