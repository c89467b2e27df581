package com.talbeza.util.epub;

/**
 * The text of one navLabel and its xml:lang (null when not given).
 */
public final class NCX$NavLabel {
    public final String language;
    public final String text;

    public NCX$NavLabel(String language, String text) {
        this.language = language;
        this.text = text;
    }
}
