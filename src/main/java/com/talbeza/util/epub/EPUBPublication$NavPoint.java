package com.talbeza.util.epub;

/**
 * A navPoint of the NCX.
 */
public interface EPUBPublication$NavPoint extends EPUBPublication$NavigationItem {
}
