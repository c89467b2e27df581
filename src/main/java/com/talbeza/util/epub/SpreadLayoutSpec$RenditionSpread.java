package com.talbeza.util.epub;

/**
 * rendition:spread of a spine item.
 */
public enum SpreadLayoutSpec$RenditionSpread {
    UNDEFINED(""),
    NONE("none"),
    AUTO("auto"),
    BOTH("both"),
    LANDSCAPE("landscape"),
    PORTRAIT("portrait");

    private final String value;

    SpreadLayoutSpec$RenditionSpread(String value) {
        this.value = value;
    }

    /** The value as written in the package document. */
    public String getValue() {
        return value;
    }

    /** A null or unknown value gives UNDEFINED. */
    public static SpreadLayoutSpec$RenditionSpread fromValue(String value) {
        if (value != null) {
            for (SpreadLayoutSpec$RenditionSpread v : values()) {
                if (v.value != null && v.value.equals(value)) {
                    return v;
                }
            }
        }
        return UNDEFINED;
    }
}
