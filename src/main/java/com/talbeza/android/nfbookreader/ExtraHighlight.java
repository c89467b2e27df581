package com.talbeza.android.nfbookreader;

import java.io.Serializable;

/**
 * A highlight added from outside the content, located by an EPUB CFI.
 */
public class ExtraHighlight implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String cfi;

    public ExtraHighlight(String cfi) {
        this.cfi = cfi;
    }
}
