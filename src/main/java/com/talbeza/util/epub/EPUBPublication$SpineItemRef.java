/*
 * Spine entry exposing its layout spec, position index and manifest items.
 */
package com.talbeza.util.epub;

public interface EPUBPublication$SpineItemRef {
	SpreadLayoutSpec getLayoutSpec();

	int getIndex();

	ManifestItem[] getManifestItems();
}
