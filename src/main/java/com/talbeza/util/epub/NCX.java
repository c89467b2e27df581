/*
 * Holds a parsed NCX document's nav points and a shared comparator named order.
 */
package com.talbeza.util.epub;

import java.util.Comparator;
import java.util.List;

final class NCX {

	public static final Comparator<NCX$NavPoint> order = new NCX$1();

	public final List<NCX$NavPoint> navPoints;

	public NCX(List<NCX$NavPoint> navPoints) {
		this.navPoints = navPoints;
	}
}
