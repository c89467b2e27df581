package com.talbeza.android.ibunko;

/**
 * Kind of EPUB content, stored as its value under "epubcontenttype": standard EPUB, or OMF
 * (standard or advanced layout).
 */
public enum BookEPUBIBunko$ContentType {
    EPUB_STANDARD(0),
    OMF_STANDARD(1),
    OMF_ADVANCED(2);

    public final int value;

    BookEPUBIBunko$ContentType(int value) {
        this.value = value;
    }

    /**
     * The type with the value; an unknown value gives BookEPUBIBunko.defaultContentType.
     */
    public static BookEPUBIBunko$ContentType fromValue(int value) {
        for (BookEPUBIBunko$ContentType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return BookEPUBIBunko.defaultContentType;
    }
}
