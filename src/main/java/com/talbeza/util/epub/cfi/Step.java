package com.talbeza.util.epub.cfi;

/**
 * One step of a CFI path: "/4[chap01]" has the index 4 and the id "chap01" (null without an id
 * assertion).
 */
public final class Step {
    public final int index;
    public final String id;

    public Step(int index, String id) {
        this.index = index;
        this.id = id;
    }

    @Override
    public String toString() {
        return id == null ? "/" + index : "/" + index + "[" + CFIParser.escape(id) + "]";
    }
}
