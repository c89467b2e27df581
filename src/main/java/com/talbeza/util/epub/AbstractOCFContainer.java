/*
 * Reads META-INF/container.xml through the subclass's openStream once, on first use, and answers
 * publication lookups from the resulting root file list. Parsing is namespace aware, with external
 * entities and external DTD loading turned off, and the handler receives this container. A
 * publication is opened only when asked for and is then cached by its root file.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public abstract class AbstractOCFContainer implements OCFContainer {

    List<AbstractOCFContainer$RootFile> rootFiles = null;

    /**
     * Set after a successful parse or a malformed document; an I/O failure leaves it false so the
     * next call reads the file again.
     */
    private boolean rootFilesLoaded = false;

    @Override
    public final EPUBPublication getPublication(String fullPath) {
        loadRootFiles();

        for (AbstractOCFContainer$RootFile rootFile : rootFiles) {
            if (fullPath.equals(rootFile.fullPath)) {
                EPUBPublication result = null;
                try {
                    result = rootFile.openPublication();
                } catch (IOException e) {
                    // Ignores exceptions.
                }
                return result;
            }
        }
        return null;
    }


    @Override
    public final EPUBPublication getDefaultPublication() {
        loadRootFiles();

        EPUBPublication result = null;
        if (!rootFiles.isEmpty()) {
            try {
                result = rootFiles.get(0).openPublication();
            } catch (IOException e) {
                // Ignores exceptions.
            }
        }
        return result;
    }

    private void loadRootFiles() {
        if (rootFilesLoaded) {
            return; // Do not load twice.
        }
        // The list is set before parsing; a failed read leaves it empty or partial until the next
        // call loads it again.
        rootFiles = new ArrayList<>();
        try (InputStream is = openStream("META-INF/container.xml")) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            disableExternalEntities(spf);
            SAXParser sp = spf.newSAXParser();
            sp.parse(is, new AbstractOCFContainer$1(this));
            rootFilesLoaded = true;
        } catch (SAXException e) {
            // A malformed container document leaves the root file list empty.
            rootFilesLoaded = true;
        } catch (ParserConfigurationException e) {
            // A namespace-aware SAX parser is required here, so a configuration failure surfaces
            // as an Error rather than an empty list.
            throw new Error(e);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each feature is turned off on its own, so one the parser lacks does not stop the rest.
     */
    private static void disableExternalEntities(SAXParserFactory spf) throws ParserConfigurationException {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                spf.setFeature(feature, false);
            } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
                // Feature not offered by this parser implementation.
            }
        }
    }
}
