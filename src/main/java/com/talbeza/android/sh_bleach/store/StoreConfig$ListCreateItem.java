/*
 * Names each kind of contents list; the creaters and the tag group table in StoreConfig key on
 * these values.
 */
package com.talbeza.android.sh_bleach.store;

enum StoreConfig$ListCreateItem {
    NONE,
    TAGS_STORE_FRONT,
    TAGS_CONTENTS_TYPE,
    SERIES,
    AUTHOR,
    GENRE,
    TAGS_SORT50ON,
    TAGS_REQUIRED_CONTENTS,
    TAGS_HIDDEN_CONTENT,
    TAGS_SEARCH_LIST_ITEMS,
}
