package com.talbeza.util.epub;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * A publication read from the package document at one root file path of a container. Manifest
 * hrefs and navigation targets are resolved to paths from the container root. The NCX and the
 * navigation document are read on first use.
 */
public class EPUBPublicationImpl implements EPUBPublication {
    private final AbstractOCFContainer container;
    private final String fullPath;
    private final OPFPackageDocument document;
    private final EPUBPublication$SpineItemRef[] spine;
    private final String[] fileNames;
    private EPUBPublication$NavPoint[] navPoints;
    private Map<String, EPUBPublication$NavigationList> navigationLists;

    public EPUBPublicationImpl(AbstractOCFContainer container, String fullPath) throws IOException {
        this.container = container;
        this.fullPath = fullPath;
        InputStream is = container.openStream(fullPath);
        if (is == null) {
            throw new IOException("cannot open " + fullPath);
        }
        document = new OPFPackageDocument(is);

        List<EPUBPublication$SpineItemRef> refs = new ArrayList<>(document.spine.size());
        List<String> names = new ArrayList<>();
        for (OPFPackageDocument.OPFItemRef ref : document.spine) {
            List<ManifestItem> items = new ArrayList<>();
            for (OPFPackageDocument.OPFItem item : fallbackChain(ref.idref)) {
                items.add(new EPUBPublicationImpl$ManifestItemImpl(item.id, resolveHref(fullPath, item.href), item.mediaType));
            }
            // CFI steps of the spine's children are even: the first itemref is 2.
            refs.add(new EPUBPublicationImpl$SpineItemRefImpl(ref.spreadLayoutSpec, (refs.size() + 1) * 2,
                    items.toArray(new ManifestItem[0])));
            OPFPackageDocument.OPFItem content = document.findContentItem(ref);
            if (content != null) {
                names.add(resolvePath(fullPath, content.href));
            }
        }
        spine = refs.toArray(new EPUBPublication$SpineItemRef[0]);
        fileNames = names.toArray(new String[0]);
    }

    /** The item of the id and its fallbacks, each once; a cycle or an unknown id ends the chain. */
    private List<OPFPackageDocument.OPFItem> fallbackChain(String id) {
        Set<OPFPackageDocument.OPFItem> chain = new LinkedHashSet<>();
        String current = id;
        while (current != null) {
            OPFPackageDocument.OPFItem item = document.items.get(current);
            if (item == null || !chain.add(item)) {
                break;
            }
            current = item.fallback;
        }
        return new ArrayList<>(chain);
    }

    /**
     * Resolves an href of the document at basePath to a path from the container root, decoded.
     * An href that is not a valid URI is appended to the base folder as it is.
     */
    static String resolvePath(String basePath, String href) {
        URI resolved = resolveUri(basePath, href);
        if (resolved != null) {
            String path = resolved.getPath();
            if (path != null && !resolved.isAbsolute()) {
                return path.startsWith("/") ? path.substring(1) : path;
            }
            return resolved.toString();
        }
        int slash = basePath.lastIndexOf('/');
        return slash < 0 ? href : basePath.substring(0, slash + 1) + href;
    }

    /**
     * Resolves an href of the document at basePath to a URI reference from the container root,
     * still percent-encoded ("OEBPS/chapter%201.xhtml"); an href that is not a valid URI is kept
     * as written.
     */
    static String resolveHref(String basePath, String href) {
        URI resolved = resolveUri(basePath, href);
        if (resolved == null) {
            return href;
        }
        return resolved.isAbsolute() ? resolved.toString() : resolved.getRawPath();
    }

    /** Resolves a reference of the document at basePath against the container root, or null. */
    static URI resolveUri(String basePath, String href) {
        try {
            URI base = new URI(null, null, "/" + basePath, null);
            URI resolved = base.resolve(new URI(href));
            if (resolved.isAbsolute()) {
                return resolved;
            }
            String path = resolved.getRawPath();
            if (path != null && path.startsWith("/")) {
                path = path.substring(1);
            }
            return new URI(path + (resolved.getRawFragment() != null ? "#" + resolved.getRawFragment() : ""));
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private URIFilter filterFor(final String documentPath) {
        return new URIFilter() {
            @Override
            public URI resolve(String reference) {
                return resolveUri(documentPath, reference);
            }
        };
    }

    @Override
    public synchronized EPUBPublication$NavigationList getNavigationList(String type) {
        if (navigationLists == null) {
            navigationLists = Collections.emptyMap();
            OPFPackageDocument.OPFItem navItem = document.navItem;
            if (navItem != null) {
                String path = resolvePath(fullPath, navItem.href);
                EPUBPublicationImpl$NavDocumentHandler handler = new EPUBPublicationImpl$NavDocumentHandler(filterFor(path));
                try {
                    InputStream is = container.openStream(path);
                    if (is != null) {
                        try {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            factory.setNamespaceAware(true);
                            try {
                                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                            } catch (ParserConfigurationException | SAXException ignored) {
                            }
                            factory.newSAXParser().parse(is, handler);
                        } finally {
                            is.close();
                        }
                    }
                } catch (IOException | SAXException e) {
                    // A broken navigation document keeps the lists read before the error.
                } catch (ParserConfigurationException e) {
                    throw new Error(e);
                }
                navigationLists = handler.lists;
            }
        }
        return navigationLists.get(type);
    }

    @Override
    public EPUBPublication$SpineItemRef[] getSpine() {
        return spine.clone();
    }

    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        return document.pageProgressionDirection;
    }

    @Override
    public String getTitle() {
        return document.title;
    }

    @Override
    public String[] getCreators() {
        return document.creators.clone();
    }

    @Override
    public Date getDate() {
        return document.date;
    }

    @Override
    public synchronized EPUBPublication$NavPoint[] getNavPoints() {
        if (navPoints == null) {
            List<NCX$NavPoint> points = Collections.emptyList();
            OPFPackageDocument.OPFItem ncxItem = document.tocRef == null ? null : document.items.get(document.tocRef.idref);
            if (ncxItem != null) {
                String path = resolvePath(fullPath, ncxItem.href);
                try {
                    InputStream is = container.openStream(path);
                    if (is != null) {
                        try {
                            points = new NCXParser(filterFor(path)).parse(is).navPoints;
                        } finally {
                            is.close();
                        }
                    }
                } catch (IOException | SAXException e) {
                    // An NCX that cannot be read gives no nav points.
                }
            }
            navPoints = points.toArray(new EPUBPublication$NavPoint[0]);
        }
        return navPoints.clone();
    }

    @Override
    public String getFilePath() {
        return fullPath;
    }

    @Override
    public String[] getFileNames() {
        return fileNames.clone();
    }
}
