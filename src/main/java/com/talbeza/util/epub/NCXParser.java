/*
 * Builds one namespace-aware SAX parser with external entities and external DTD loading turned
 * off, then parses NCX streams into NCX objects, resolving content links through the URIFilter.
 * The same SAXParser serves every parse call, so calls on one instance must not overlap.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

final class NCXParser {

	static final URI emptyUri = URI.create("");

	final URIFilter filter;
	final SAXParser parser;

	/**
	 * A SAXException from creating the parser reaches the caller, and a configuration failure
	 * becomes an AssertionError.
	 */
	public NCXParser(URIFilter filter) throws SAXException {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		try {
			disableExternalEntities(f);
			parser = f.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new AssertionError(e); // Should never occur.
		}
		this.filter = filter;
	}

	private static void disableExternalEntities(SAXParserFactory f) throws ParserConfigurationException {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};
		for (String feature : features) {
			try {
				f.setFeature(feature, false);
			} catch (SAXNotRecognizedException | SAXNotSupportedException e) {
				// Feature not offered by this parser implementation.
			}
		}
	}

	/**
	 * Parses one NCX document into its nav points, in document order. The stream is left open.
	 */
	public NCX parse(InputStream inputStream) throws IOException, SAXException {
		// A fresh handler per call keeps nav points from one document out of the next.
		NCXParser$ParserHandler handler = new NCXParser$ParserHandler(filter);
		parser.parse(inputStream, handler);
		return new NCX(handler.navPoints);
	}
}
