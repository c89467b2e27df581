package com.talbeza.util.epub;

/**
 * Page spread of the package (the older page-spread metadata).
 */
public enum SpreadLayoutSpec$PageSpread {
    AUTO("auto"),
    FULL("full"),
    DOUBLE("double");

    private final String value;

    SpreadLayoutSpec$PageSpread(String value) {
        this.value = value;
    }

    /** The value as written in the package document. */
    public String getValue() {
        return value;
    }

    /** A null or unknown value gives AUTO. */
    public static SpreadLayoutSpec$PageSpread fromValue(String value) {
        if (value != null) {
            for (SpreadLayoutSpec$PageSpread v : values()) {
                if (v.value != null && v.value.equals(value)) {
                    return v;
                }
            }
        }
        return AUTO;
    }
}
