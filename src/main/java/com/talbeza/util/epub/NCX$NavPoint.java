/*
 * Navigation point read from an NCX document. Its title is its first label's text, or empty when
 * it has no labels, and it also keeps its playOrder.
 */
package com.talbeza.util.epub;

import java.net.URI;
import java.util.List;

public class NCX$NavPoint extends EPUBPublicationImpl$NavigationItemImpl implements EPUBPublication$NavPoint {

	final int playOrder;

	public NCX$NavPoint(int index, int playOrder, List<NCX$NavLabel> labels, URI content) {
		super(labels.isEmpty() ? "" : (labels.get(0)).text, content, index, null, false);
		this.playOrder = playOrder;
	}

}
