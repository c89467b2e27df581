/*
 * Collects nav points from SAX events in the NCX namespace, using one builder for the current nav
 * point and one for its label. A nav point is emitted when its end tag arrives or when another
 * navPoint starts. depth counts navPoint elements still open and becomes each point's index.
 * Elements in other namespaces are ignored.
 */
package com.talbeza.util.epub;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class NCXParser$ParserHandler extends DefaultHandler {

	private final URIFilter filter;

	private final NCXParser$NavPointBuilder navPoint;
	private final NCXParser$NavLabelBuilder navLabel;
	final List<NCX$NavPoint> navPoints;

	private boolean navPointOpen;
	private boolean navLabelOpen;

	private int depth;

	public NCXParser$ParserHandler(URIFilter filter) {
		this.navLabelOpen = false;
		this.navPoint = new NCXParser$NavPointBuilder();
		this.navLabel = new NCXParser$NavLabelBuilder();
		this.navPoints = new ArrayList<>();
		this.depth = 0;
		this.filter = filter;
	}

	/**
	 * Missing, non-numeric, zero or negative values all become 1: "5" gives 5, while "-3" and "x"
	 * give 1.
	 */
	private static int parsePlayOrder(Attributes attributes) {
		int playOrder = 1;
		String s = attributes.getValue("playOrder");
		if (s != null) {
			try {
				playOrder = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				playOrder = 1;
			}
		}
		return playOrder > 0 ? playOrder: 1;
	}

	/**
	 * Copies the labels, since the builder is reset for the next nav point, and navPointOpen stops
	 * a point from being added twice. For a navPoint A containing B, A is added when B starts and
	 * holds only what was read before B; A's own end tag then adds nothing.
	 */
	private void finishNavPoint() {
		if (this.navPointOpen) {
			List<NCX$NavLabel> labels = Collections.unmodifiableList(new ArrayList<>(this.navPoint.labels));
			this.navPoints.add(new NCX$NavPoint(this.navPoint.index, this.navPoint.playOrder, labels, this.navPoint.uri));
			this.navPointOpen = false;
		}
	}



	@Override
	public final void characters(char[] chars, int offset, int length) {
		// Text may arrive in several chunks and is kept only inside an open navLabel.
		if (this.navLabelOpen) {
			this.navLabel.text.append(chars, offset, length);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		if (uri.contentEquals("http://www.daisy.org/z3986/2005/ncx/")) {
			if (localName.contentEquals("navPoint")) {
				this.finishNavPoint();
				// The guard keeps depth from going below zero on an unmatched end tag.
				if (this.depth > 0) {
					this.depth--;
				}
			} else if (localName.contentEquals("navLabel") && this.navLabelOpen) {
				NCX$NavLabel label = new NCX$NavLabel(this.navLabel.language, this.navLabel.text.toString().trim());
				this.navPoint.labels.add(label);
				this.navLabelOpen = false;
			}
		}
	}
	
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (uri.contentEquals("http://www.daisy.org/z3986/2005/ncx/")) {
			if (localName.contentEquals("navPoint")) {
				this.finishNavPoint();
				this.navPointOpen = true;
				this.navPoint.reset();

				int depth = this.depth;
				if (depth < 0) {
					throw new IllegalArgumentException();
				}
				this.navPoint.index = depth;

				int playOrder = parsePlayOrder(attributes);
				if (playOrder <= 0) {
					throw new IllegalArgumentException();
				}
				this.navPoint.playOrder = playOrder;
				this.depth++;
			} else if (localName.contentEquals("navLabel")) {
				this.navLabelOpen = true;
				this.navLabel.language = null;
				this.navLabel.text.setLength(0);
				String language = attributes.getValue("xml:lang");
				this.navLabel.language = language;
			} else if (localName.contentEquals("content")) {
				String src = attributes.getValue("src");
				URI target = src != null ? this.filter.resolve(src) : null;
				URI result = target != null ? target : NCXParser.emptyUri;
				this.navPoint.uri = result;
			}
		}
	}
}
