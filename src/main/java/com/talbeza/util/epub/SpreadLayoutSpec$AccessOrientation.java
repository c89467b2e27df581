package com.talbeza.util.epub;

/**
 * Orientation in which the access:scroll setting applies (access:orientation).
 */
public enum SpreadLayoutSpec$AccessOrientation {
    UNDEFINED(""),
    BOTH("both"),
    LANDSCAPE("landscape"),
    PORTRAIT("portrait");

    private final String value;

    SpreadLayoutSpec$AccessOrientation(String value) {
        this.value = value;
    }

    /** The value as written in the package document. */
    public String getValue() {
        return value;
    }

    /** A null or unknown value gives UNDEFINED. */
    public static SpreadLayoutSpec$AccessOrientation fromValue(String value) {
        if (value != null) {
            for (SpreadLayoutSpec$AccessOrientation v : values()) {
                if (v.value != null && v.value.equals(value)) {
                    return v;
                }
            }
        }
        return UNDEFINED;
    }
}
