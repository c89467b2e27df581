package com.talbeza.util.epub;

/**
 * rendition:layout of a spine item.
 */
public enum SpreadLayoutSpec$RenditionLayout {
    UNDEFINED(""),
    REFLOWABLE("reflowable"),
    PREPAGINATED("pre-paginated");

    private final String value;

    SpreadLayoutSpec$RenditionLayout(String value) {
        this.value = value;
    }

    /** The value as written in the package document. */
    public String getValue() {
        return value;
    }

    /** A null or unknown value gives UNDEFINED. */
    public static SpreadLayoutSpec$RenditionLayout fromValue(String value) {
        if (value != null) {
            for (SpreadLayoutSpec$RenditionLayout v : values()) {
                if (v.value != null && v.value.equals(value)) {
                    return v;
                }
            }
        }
        return UNDEFINED;
    }
}
