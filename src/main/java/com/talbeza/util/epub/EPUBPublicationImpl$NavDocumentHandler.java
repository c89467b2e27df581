/*
 * SAX handler that builds navigation lists from XHTML nav elements. Outside a nav it only counts
 * element depth until a nav with an epub:type opens. Inside the nav it tracks list nesting, hidden
 * subtrees and the text of each a or span label, and adds one item when the label closes. depth
 * counts every element, XHTML or not, so navDepth and hiddenDepth can be compared with it to find
 * where the nav or the hidden element ends. The finished map is read through lists.
 */
package com.talbeza.util.epub;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the nav elements of an EPUB 3 navigation document. Each nav is stored under every token of
 * its epub:type; its entries are flattened in document order, the level being the depth of the
 * list they sit in (0 for the top list). An entry in or under a "hidden" element is hidden.
 */
final class EPUBPublicationImpl$NavDocumentHandler extends DefaultHandler {
    private static final String XHTML = "http://www.w3.org/1999/xhtml";
    private static final String OPS = "http://www.idpf.org/2007/ops";

    /**
     * Several keys share one list when epub:type has several tokens; a later nav with the same
     * token replaces the earlier entry.
     */
    final Map<String, EPUBPublication$NavigationList> lists = new HashMap<>();
    private final URIFilter filter;

    /**
     * Non-null only inside a typed nav; a nav nested in it is handled as an ordinary element.
     */
    private EPUBPublicationImpl$NavigationListImpl current;
    private int navDepth;
    /**
     * Starts at -1 for each nav, so entries in the top ol get level 0.
     */
    private int listDepth;
    /**
     * Depth of the outermost hidden element still open, or 0 when there is none; 0 can mark this
     * because any open element has depth 1 or more.
     */
    private int hiddenDepth;
    private int depth;

    private boolean inLabel;
    private final StringBuilder label = new StringBuilder();
    private String href;

    EPUBPublicationImpl$NavDocumentHandler(URIFilter filter) {
        this.filter = filter;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        if (!XHTML.equals(uri)) {
            return;
        }
        if (current == null) {
            if (localName.equals("nav")) {
                // epub:type is looked up in the OPS namespace, which only works with a
                // namespace-aware parser.
                String type = attributes.getValue(OPS, "type");
                if (type != null) {
                    current = new EPUBPublicationImpl$NavigationListImpl(type.trim());
                    for (String token : type.trim().split("\\s+")) {
                        lists.put(token, current);
                    }
                    navDepth = depth;
                    listDepth = -1;
                    // A hidden attribute on the nav itself marks all of its entries hidden.
                    hiddenDepth = attributes.getValue("hidden") != null ? depth : 0;
                }
            }
            return;
        }
        // Only the outermost hidden element is recorded, so closing an inner one does not clear
        // the flag.
        if (hiddenDepth == 0 && attributes.getValue("hidden") != null) {
            hiddenDepth = depth;
        }
        if (localName.equals("ol")) {
            listDepth++;
        } else if ((localName.equals("a") || localName.equals("span")) && !inLabel) {
            inLabel = true;
            label.setLength(0);
            href = attributes.getValue("href");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Non-XHTML end tags skip these checks but still reach the decrement below, which keeps
        // depth in step with startElement.
        if (current != null && XHTML.equals(uri)) {
            if (inLabel && (localName.equals("a") || localName.equals("span"))) {
                inLabel = false;
                // A missing or unresolvable href becomes an empty URI; whitespace runs in the
                // label collapse, so "  Chapter\n 1 " becomes "Chapter 1".
                URI target = href != null ? filter.resolve(href) : null;
                // Math.max keeps level 0 for labels that come before any ol, and the language is
                // left null.
                current.items.add(new EPUBPublicationImpl$NavigationItemImpl(
                        label.toString().trim().replaceAll("\\s+", " "), target != null ? target : URI.create(""),
                        Math.max(listDepth, 0), null, hiddenDepth != 0));
            } else if (localName.equals("ol")) {
                listDepth--;
            }
            // Leaving the element that set hiddenDepth ends the hidden subtree.
            if (hiddenDepth == depth) {
                hiddenDepth = 0;
            }
            // Closing the element at navDepth ends this nav, so a later nav can start a new list.
            if (depth == navDepth) {
                current = null;
            }
        }
        // The decrement comes after the checks so that they compare against the closing element's
        // own depth.
        depth--;
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        if (inLabel) {
            label.append(chars, start, length);
        }
    }
}
