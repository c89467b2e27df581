package com.talbeza.util.epub;

/**
 * rendition:orientation of a spine item; "auto" allows both orientations.
 */
public enum SpreadLayoutSpec$DeviceOrientation {
    UNDEFINED(""),
    BOTH("auto"),
    LANDSCAPE("landscape"),
    PORTRAIT("portrait");

    private final String value;

    SpreadLayoutSpec$DeviceOrientation(String value) {
        this.value = value;
    }

    /** The value as written in the package document. */
    public String getValue() {
        return value;
    }

    /** A null or unknown value gives UNDEFINED. */
    public static SpreadLayoutSpec$DeviceOrientation fromValue(String value) {
        if (value != null) {
            for (SpreadLayoutSpec$DeviceOrientation v : values()) {
                if (v.value != null && v.value.equals(value)) {
                    return v;
                }
            }
        }
        return UNDEFINED;
    }
}
