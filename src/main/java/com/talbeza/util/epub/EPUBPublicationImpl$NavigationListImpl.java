/*
 * Holds one nav's type string and its items in the order they were added; the nav handler appends
 * to items directly while parsing.
 */
package com.talbeza.util.epub;

import java.util.ArrayList;
import java.util.List;

/**
 * One nav element of a navigation document.
 */
final class EPUBPublicationImpl$NavigationListImpl implements EPUBPublication$NavigationList {
    private final String type;
    final List<EPUBPublication$NavigationItem> items = new ArrayList<>();

    EPUBPublicationImpl$NavigationListImpl(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public EPUBPublication$NavigationItem[] getItems() {
        // Each call returns a new array, so changing it does not change the list.
        return items.toArray(new EPUBPublication$NavigationItem[0]);
    }
}
