/*
 * Orders index items by their sort key string, placing every item with a null key after every item
 * that has one.
 */
package com.talbeza.android.sh_bleach.store;

import java.util.Comparator;

/** キーの辞書順で比較するComparator */
final class SearchView$IndexContentsItem$SortKeyComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        String key1 = ((SearchView$IndexContentsItem)object1).key;
        String key2 = ((SearchView$IndexContentsItem)object2).key;
        if (key1 == null && key2 == null) {
            return 0;
        }
        if (key1 == null) {
            return 1;
        }
        if (key2 == null) {
            return -1;
        }
        // String.compareTo compares UTF-16 code units, so the order is case-sensitive and ignores
        // locale.
        return key1.compareTo(key2);
    }
}
