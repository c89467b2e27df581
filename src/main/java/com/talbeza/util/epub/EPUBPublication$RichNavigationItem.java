/*
 * Marker interface with no members of its own.
 */
package com.talbeza.util.epub;

public interface EPUBPublication$RichNavigationItem {
}
