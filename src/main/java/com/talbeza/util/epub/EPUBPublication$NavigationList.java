package com.talbeza.util.epub;

/**
 * A navigation list of the navigation document, its entries flattened in document order.
 */
public interface EPUBPublication$NavigationList {
    String getType();

    EPUBPublication$NavigationItem[] getItems();
}
