package com.talbeza.util.epub;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the rootfile entries of META-INF/container.xml into the container's root file list.
 */
final class AbstractOCFContainer$1 extends DefaultHandler {
    final AbstractOCFContainer container;

    AbstractOCFContainer$1(AbstractOCFContainer container) {
        this.container = container;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("rootfile")) {
            String fullPath = attributes.getValue("full-path");
            String mediaType = attributes.getValue("media-type");
            // An entry without a path cannot be opened and is skipped.
            if (fullPath != null) {
                container.rootFiles.add(new AbstractOCFContainer$RootFile(container, fullPath, mediaType));
            }
        }
    }
}
