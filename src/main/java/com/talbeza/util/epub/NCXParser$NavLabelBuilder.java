/*
 * Reusable scratch for the label being read: its language and accumulated text.
 */
package com.talbeza.util.epub;

final class NCXParser$NavLabelBuilder {

	String language;
	final StringBuilder text;

	NCXParser$NavLabelBuilder() {
		text = new StringBuilder();
	}
}
