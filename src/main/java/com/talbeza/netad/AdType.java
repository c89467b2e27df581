/*
 * Maps the type name strings to constants; fromName and fromString scan every constant and throw
 * for any name with no match.
 */
package com.talbeza.netad;

/**
 * 広告の種別。JSONの"type"の値("standard", "banner", "html")に対応する
 */
public enum AdType {
    /**
     * NONE has no name, so no string maps to it, and null also throws.
     */
    NONE(null),
    STANDARD("standard"),
    BANNER("banner"),
    HTML("html");

    private final String typeName;

    private AdType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * 種別名から種別を返す
     * @throws IllegalArgumentException 未知の種別名
     */
    public static AdType fromName(String name) {
        for (AdType type : values()) {
            // Matching is exact and case-sensitive, so "Banner" throws.
            if (type.typeName != null && type.typeName.equals(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown ad type: " + name);
    }

    /**
     * fromNameと同じ
     * @throws IllegalArgumentException 未知の種別名
     */
    public static AdType fromString(String name) {
        return fromName(name);
    }
}
