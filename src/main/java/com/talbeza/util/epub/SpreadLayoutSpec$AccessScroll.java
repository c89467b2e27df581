package com.talbeza.util.epub;

/**
 * Scroll direction allowed by the access:scroll layout property.
 */
public enum SpreadLayoutSpec$AccessScroll {
    UNDEFINED(""),
    NONE("none"),
    BOTH("both"),
    HORIZONTAL("horizontal"),
    VERTICAL("vertical");

    private final String value;

    SpreadLayoutSpec$AccessScroll(String value) {
        this.value = value;
    }

    /** The value as written in the package document. */
    public String getValue() {
        return value;
    }

    /** A null or unknown value gives UNDEFINED. */
    public static SpreadLayoutSpec$AccessScroll fromValue(String value) {
        if (value != null) {
            for (SpreadLayoutSpec$AccessScroll v : values()) {
                if (v.value != null && v.value.equals(value)) {
                    return v;
                }
            }
        }
        return UNDEFINED;
    }
}
