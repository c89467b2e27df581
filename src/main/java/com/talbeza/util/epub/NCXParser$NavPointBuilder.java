/*
 * Reusable scratch for the nav point being read; reset restores index 0, playOrder 1, no labels
 * and the shared empty URI.
 */
package com.talbeza.util.epub;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

final class NCXParser$NavPointBuilder {

	int index;
	int playOrder;
	final List<NCX$NavLabel> labels;
	URI uri;

	public NCXParser$NavPointBuilder() {
		this.labels = new ArrayList<>(1);
		this.reset();
	}

	public final void reset() {
		this.index = 0;
		this.playOrder = 1;
		this.labels.clear();
		this.uri = NCXParser.emptyUri;
	}

}
