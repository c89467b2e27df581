/*
 * Holds one private static URI constant and nothing else.
 */
package com.talbeza.util.epub;

import java.net.URI;

class MetadataParser {

	private static final URI emptyUri = URI.create("");
}
