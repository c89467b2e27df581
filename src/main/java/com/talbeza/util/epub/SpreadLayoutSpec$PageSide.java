package com.talbeza.util.epub;

/**
 * Side of the spread a spine item is placed on (page-spread-left/right/center).
 */
public enum SpreadLayoutSpec$PageSide {
    DEFAULT(""),
    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    private final String value;

    SpreadLayoutSpec$PageSide(String value) {
        this.value = value;
    }

    /** The value as written in the package document. */
    public String getValue() {
        return value;
    }

    /** A null or unknown value gives DEFAULT. */
    public static SpreadLayoutSpec$PageSide fromValue(String value) {
        if (value != null) {
            for (SpreadLayoutSpec$PageSide v : values()) {
                if (v.value != null && v.value.equals(value)) {
                    return v;
                }
            }
        }
        return DEFAULT;
    }
}
