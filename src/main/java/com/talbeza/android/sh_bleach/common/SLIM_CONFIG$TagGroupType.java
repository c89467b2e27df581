/*
 * Names the tag groups; fromName maps a group name to its constant.
 */
package com.talbeza.android.sh_bleach.common;

public enum SLIM_CONFIG$TagGroupType {
    NONE,
    STORE_FRONT,
    CONTENT_TYPE,
    SERIAL,
    GENRE,
    SORT50ON,
    BASELINE,
    PDF_SETTINGS,
    REQUIRED_CONTENTS,
    SEARCH_LIST_ITEMS,
    SERIES_SHELF,
    HIDDEN_CONTENT,
    TEXTTOSPEECH,
    AUTO_RENEWABLE;

    public static SLIM_CONFIG$TagGroupType fromName(String name) {
        SLIM_CONFIG$TagGroupType typeNone = NONE;
        if (name != null)
            typeNone = valueOf(name.toUpperCase(java.util.Locale.ROOT));
        return typeNone;
    }
}
