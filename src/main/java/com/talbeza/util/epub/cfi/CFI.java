package com.talbeza.util.epub.cfi;

import java.util.List;

/**
 * A parsed CFI: the steps of its path in the package document, up to the first indirection.
 */
public final class CFI {
    public final List<Step> steps;

    CFI(List<Step> steps) {
        this.steps = steps;
    }
}
