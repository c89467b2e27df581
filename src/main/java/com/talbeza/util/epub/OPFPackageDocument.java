/*
 * Parses an EPUB package (OPF) document from a stream in one SAX pass and keeps its title,
 * creators, date, manifest items, spine and layout settings in package-visible fields. The
 * constructor registers a list of handlers in a ChainedHandler, which hands each parser event to
 * all of them in registration order; each handler watches for one kind of element and writes into
 * the enclosing document. Property names such as "rendition:layout" become full IRIs through the
 * prefixes map in expandProperty, so meta, item and itemref properties are all compared as IRIs.
 * Each itemref's SpreadLayoutSpec is built as soon as that itemref is read, from the meta values
 * and manifest items already seen, so metadata and manifest must come before the spine to count.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class OPFPackageDocument {
    /**
     * One manifest entry; it is only created when id, href and media-type are all present, while
     * fallback may be null and names the id of the next item in the fallback chain.
     */
    public static class OPFItem {
        public final String id;
        public final String mediaType;
        public final String href;
        public final String fallback;

        OPFItem(String id, String mediaType, String href, String fallback) {
            this.id = id;
            this.mediaType = mediaType;
            this.href = href;
            this.fallback = fallback;
        }
    }

    /**
     * One spine entry, or the toc reference from the spine element; idref points into the items
     * map by id.
     */
    public static class OPFItemRef {
        public final String id;
        public final String idref;
        public final boolean linear;
        public final SpreadLayoutSpec spreadLayoutSpec;

        /**
         * Used for the spine's toc attribute, which carries only an id reference, so linear is
         * false and there is no layout spec.
         */
        public OPFItemRef(String idref) {
            this(null, idref, false, null);
        }

        public OPFItemRef(String id, String idref, boolean linear, SpreadLayoutSpec spreadLayoutSpec) {
            this.id = id;
            this.idref = idref;
            this.linear = linear;
            this.spreadLayoutSpec = spreadLayoutSpec;
        }
    }

    /** Walks an item followed by its fallback items, each item at most once. */
    static class FallbackChainIterator {
        private final Iterator<OPFItem> iterator;

        /**
         * Builds the whole chain up front by following fallback ids through the items map; the set
         * keeps insertion order, so iteration yields the requested item first.
         */
        private FallbackChainIterator(OPFPackageDocument document, String id) {
            Set<OPFItem> chain = new LinkedHashSet<>();
            String current = id;
            while (current != null) {
                OPFItem item = document.items.get(current);
                // Stops at an unknown id or at an item already in the chain, so a loop such as a
                // -> b -> a yields a, b and ends instead of running forever.
                if (item == null || !chain.add(item)) {
                    break;
                }
                current = item.fallback;
            }
            this.iterator = chain.iterator();
        }

        public final boolean hasNext() {
            return this.iterator.hasNext();
        }

        public final OPFItem nextItem() {
            return this.iterator.next();
        }
    }

    /** Forwards every parser event to all registered handlers in order. */
    static class ChainedHandler extends DefaultHandler {
        private final List<DefaultHandler> handlers;

        private ChainedHandler() {
            this.handlers = new ArrayList<>();
        }

        /**
         * Handlers receive events in the order they were added here; the constructor relies on
         * this order only where one handler's output is read by another.
         */
        private void add(DefaultHandler handler) {
            this.handlers.add(handler);
        }

        @Override
        public final void startDocument() throws SAXException {
            for (DefaultHandler handler : this.handlers) {
                handler.startDocument();
            }
        }

        @Override
        public final void endDocument() throws SAXException {
            for (DefaultHandler handler : this.handlers) {
                handler.endDocument();
            }
        }

        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            for (DefaultHandler handler : this.handlers) {
                handler.startElement(uri, localName, qName, attributes);
            }
        }

        @Override
        public final void endElement(String uri, String localName, String qName) throws SAXException {
            for (DefaultHandler handler : this.handlers) {
                handler.endElement(uri, localName, qName);
            }
        }

        @Override
        public final void characters(char[] chars, int start, int length) throws SAXException {
            for (DefaultHandler handler : this.handlers) {
                handler.characters(chars, start, length);
            }
        }
    }

    /** Collects the text of a global meta element whose expanded property equals the given IRI. */
    static abstract class MetaPropertyHandler extends DefaultHandler {
        private final OPFPackageDocument document;
        private final String property;
        private final StringBuilder text;
        private boolean collecting;

        protected abstract void handleValue(String value);

        protected MetaPropertyHandler(OPFPackageDocument document, String property) {
            this.text = new StringBuilder();
            this.collecting = false;
            this.document = document;
            this.property = property;
        }

        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Every meta start tag clears the collecting flag, so text is only gathered for the
            // meta element that matched, never carried over from an earlier one.
            if (localName.equals("meta")) {
                this.collecting = false;
                String value = attributes.getValue("property");
                // meta elements refining other elements are not global settings
                if (this.document != null && value != null && attributes.getValue("refines") == null) {
                    String expanded = this.document.expandProperty(value);
                    if (expanded != null && expanded.equals(this.property)) {
                        this.text.setLength(0);
                        this.collecting = true;
                    }
                }
            }
        }

        @Override
        public final void endElement(String uri, String localName, String qName) {
            // Only the end of a meta element finishes collection; the value is trimmed, so "  auto
            // \n" is handed on as "auto".
            if (this.collecting && localName.equals("meta")) {
                this.collecting = false;
                handleValue(this.text.toString().trim());
                this.text.setLength(0);
            }
        }

        @Override
        public final void characters(char[] chars, int start, int length) {
            if (this.collecting) {
                this.text.append(new String(chars, start, length));
            }
        }
    }

    /**
     * Its handleValue writes through its own document field, which is separate from the document
     * given to the superclass constructor.
     */
    static class DefaultOrientationHandler extends MetaPropertyHandler {
        OPFPackageDocument document;

        protected DefaultOrientationHandler() {
            super(null, null);
        }

        @Override
        protected final void handleValue(String value) {
            this.document.defaultOrientation = SpreadLayoutSpec$DeviceOrientation.fromValue(value);
        }
    }

    /** Collects the text of a Dublin Core element with the given local name. */
    static abstract class SimpleCharactorsHandler extends DefaultHandler {
        private final StringBuilder text;
        private final String elementName;
        private boolean collecting;
        protected boolean preserveWhitespace;

        protected abstract void handleValue(String value);

        private SimpleCharactorsHandler(String elementName) {
            this.text = new StringBuilder();
            this.collecting = false;
            this.preserveWhitespace = false;
            this.elementName = elementName;
        }

        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Only elements in the Dublin Core elements namespace start collection, so a "title"
            // element in another namespace is ignored; the text buffer is reset for each match.
            if (localName.equals(this.elementName) && uri.equals("http://purl.org/dc/elements/1.1/")) {
                this.collecting = true;
                this.text.setLength(0);
            }
        }

        @Override
        public final void endElement(String uri, String localName, String qName) {
            // The end tag is matched by local name only, since collection can only have started
            // inside a Dublin Core element of that name.
            if (this.collecting && localName.equals(this.elementName)) {
                this.collecting = false;
                // preserveWhitespace is false unless a subclass sets it, so values are normally
                // trimmed.
                if (this.preserveWhitespace) {
                    handleValue(this.text.toString());
                } else {
                    handleValue(this.text.toString().trim());
                }
                this.text.setLength(0);
            }
        }

        @Override
        public final void characters(char[] chars, int start, int length) {
            if (this.collecting) {
                this.text.append(new String(chars, start, length));
            }
        }
    }

    static class PageSpreadHandler extends MetaPropertyHandler {
        OPFPackageDocument document;

        protected PageSpreadHandler() {
            super(null, null);
        }

        @Override
        protected final void handleValue(String value) {
            this.document.pageSpread = SpreadLayoutSpec$PageSpread.fromValue(value);
        }
    }

    static class FixedLayoutHandler extends MetaPropertyHandler {
        OPFPackageDocument document;

        protected FixedLayoutHandler() {
            super(null, null);
        }

        @Override
        protected final void handleValue(String value) {
            this.document.fixedLayout = Boolean.parseBoolean(value);
        }
    }

    static class SpreadAllowedHandler extends MetaPropertyHandler {
        OPFPackageDocument document;

        protected SpreadAllowedHandler() {
            super(null, null);
        }

        @Override
        protected final void handleValue(String value) {
            this.document.spreadAllowed = Boolean.parseBoolean(value);
        }
    }

    static class ViewportValueHandler extends MetaPropertyHandler {
        OPFPackageDocument document;

        protected ViewportValueHandler() {
            super(null, null);
        }

        @Override
        protected final void handleValue(String value) {
            this.document.viewportValue = value;
        }
    }

    /**
     * Tried in order from most to least precise by parseDate; SimpleDateFormat instances are not
     * thread-safe, which is why parseDate is synchronized.
     */
    private static final DateFormat[] DATE_FORMATS = new DateFormat[]{new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm"), new SimpleDateFormat("yyyy-MM-dd'T'HH"), new SimpleDateFormat("yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM"), new SimpleDateFormat("yyyy")};
    /**
     * Last trimmed dc:title text seen; null when the document has none.
     */
    String title;
    /**
     * Last dc:date seen, parsed by parseDate; null when absent or when no format matches.
     */
    Date date;
    /**
     * Maps vocabulary prefixes to namespace IRIs; starts with the built-in set in the constructor
     * and is extended by the package element's prefix attribute.
     */
    final Map<String, String> prefixes;
    /**
     * Every dc:creator value in document order, copied in when the parser reports the end of the
     * document.
     */
    String[] creators;
    /**
     * Manifest items keyed by id; a later item with the same id replaces the earlier one.
     */
    final Map<String, OPFItem> items;
    OPFItemRef tocRef;
    /**
     * The item whose properties include "nav"; when several have it, the last one wins.
     */
    OPFItem navItem;
    OPFItem metadataItem;
    /**
     * Spine itemrefs in document order; itemrefs without an idref are left out.
     */
    final List<OPFItemRef> spine;
    /**
     * Null when the spine has no page-progression-direction or a value other than "ltr" or "rtl".
     */
    PageProgressionDirection pageProgressionDirection;
    SpreadLayoutSpec$DeviceOrientation renditionOrientation;
    SpreadLayoutSpec$RenditionLayout renditionLayout;
    SpreadLayoutSpec$RenditionSpread renditionSpread;
    SpreadLayoutSpec$AccessScroll accessScroll;
    SpreadLayoutSpec$AccessOrientation accessOrientation;
    /**
     * Device orientation consulted by buildSpreadLayoutSpec after the rendition orientation and
     * before the BOTH fallback.
     */
    SpreadLayoutSpec$DeviceOrientation defaultOrientation;
    SpreadLayoutSpec$PageSpread pageSpread;
    /**
     * Makes reflowable spine entries pre-paginated in createSpreadLayoutSpec.
     */
    boolean fixedLayout;
    /**
     * Selects the first branch of createSpreadLayoutSpec, which uses pre-paginated, no-spread
     * defaults.
     */
    boolean spreadAllowed;
    /**
     * Viewport text parsed again for each itemref; null means no viewport is attached to the
     * layout spec.
     */
    String viewportValue;
    /**
     * Maps each "access" property suffix to all its values in document order, so repeated meta
     * elements add to the list.
     */
    final Map<String, List<String>> accessMetadata;

    /** Collects global meta elements whose expanded property lies in the "access" vocabulary. */
    static abstract class ACCESSMetaPropertyHandler extends DefaultHandler {
        private final OPFPackageDocument document;
        private String property;
        private boolean collecting;
        private final StringBuilder text;

        protected abstract void handleMeta(String property, String value);

        ACCESSMetaPropertyHandler(OPFPackageDocument document) {
            this.collecting = false;
            this.text = new StringBuilder();
            this.property = null;
            this.document = document;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // As with MetaPropertyHandler, any meta start tag clears collection and meta elements
            // that refine another element are skipped.
            if (localName.equals("meta")) {
                this.collecting = false;
                String value = attributes.getValue("property");
                if (value != null && attributes.getValue("refines") == null) {
                    String expanded = this.document.expandProperty(value);
                    // The namespace is looked up on each meta element, so a prefix attribute that
                    // rebinds "access" changes which properties match.
                    String namespace = this.document.prefixes.get("access");
                    if (expanded != null && namespace != null && expanded.startsWith(namespace)) {
                        // Keeps only the part after the namespace, so "access:scroll" is handed on
                        // as "scroll".
                        this.property = expanded.substring(namespace.length());
                        this.text.setLength(0);
                        this.collecting = true;
                    }
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (localName.equals("meta") && this.collecting) {
                this.collecting = false;
                handleMeta(this.property, this.text.toString().trim());
                this.property = null;
                this.text.setLength(0);
            }
        }

        @Override
        public void characters(char[] chars, int start, int length) {
            if (this.collecting) {
                this.text.append(new String(chars, start, length));
            }
        }
    }

    /**
     * Parses the whole stream during construction and closes it whatever happens, so the caller
     * must not reuse it afterwards.
     */
    public OPFPackageDocument(InputStream inputStream) throws IOException {
        this.title = null;
        this.date = null;
        this.prefixes = new HashMap<>();
        this.creators = new String[0];
        this.items = new HashMap<>();
        this.tocRef = null;
        this.navItem = null;
        this.metadataItem = null;
        this.spine = new ArrayList<>();
        this.pageProgressionDirection = null;
        this.renditionOrientation = SpreadLayoutSpec$DeviceOrientation.UNDEFINED;
        this.renditionLayout = SpreadLayoutSpec$RenditionLayout.UNDEFINED;
        this.renditionSpread = SpreadLayoutSpec$RenditionSpread.UNDEFINED;
        this.accessScroll = SpreadLayoutSpec$AccessScroll.UNDEFINED;
        this.accessOrientation = SpreadLayoutSpec$AccessOrientation.UNDEFINED;
        this.defaultOrientation = SpreadLayoutSpec$DeviceOrientation.UNDEFINED;
        this.pageSpread = SpreadLayoutSpec$PageSpread.AUTO;
        this.fixedLayout = false;
        this.spreadAllowed = false;
        this.viewportValue = null;
        this.accessMetadata = new HashMap<>();
        // Built-in prefixes are set before parsing so properties can be expanded even when the
        // package element declares no prefix attribute.
        this.prefixes.put("dcterms", "http://purl.org/dc/terms/");
        this.prefixes.put("epubsc", "http://idpf.org/epub/vocab/sc/#");
        this.prefixes.put("marc", "http://id.loc.gov/vocabulary/");
        this.prefixes.put("media", "http://www.idpf.org/epub/vocab/overlays/#");
        this.prefixes.put("onix", "http://www.editeur.org/ONIX/book/codelists/current.html#");
        this.prefixes.put("rendition", "http://www.idpf.org/vocab/rendition/#");
        this.prefixes.put("schema", "http://schema.org/");
        this.prefixes.put("xsd", "http:///www.w3.org/2001/XMLSchema#");
        this.prefixes.put("access", "http://www.access-company.com/2012/layout#");
        // The null check comes after the fields are set up, so a null stream fails with
        // NullPointerException before any parser is created.
        if (inputStream == null) {
            throw new NullPointerException();
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness is needed because handlers match on local names and the Dublin
            // Core handlers also check the namespace URI.
            factory.setNamespaceAware(true);
            // External entities are never needed for a package document; parsers without these features still work
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXException ignored) {
            }
            SAXParser parser = factory.newSAXParser();
            ChainedHandler chainedHandler = new ChainedHandler();
            // Registered first so prefixes declared on the package element are in the map before
            // any meta, item or itemref property is expanded.
            chainedHandler.add(new DefaultHandler() {
                @Override
                public final void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (localName.equals("package")) {
                        registerPrefixes(attributes.getValue("prefix"));
                    }
                }
            });
            // Each dc:title overwrites the last, so the final title in the document is kept.
            chainedHandler.add(new SimpleCharactorsHandler("title") {
                @Override
                protected final void handleValue(String value) {
                    OPFPackageDocument.this.title = value;
                    this.preserveWhitespace = false;
                }
            });
            chainedHandler.add(new SimpleCharactorsHandler("creator") {
                private List<String> creatorList = new ArrayList<>();

                @Override
                protected final void handleValue(String value) {
                    this.creatorList.add(value);
                }

                @Override
                public void endDocument() {
                    // The existing empty array is passed only as a type hint; toArray returns a
                    // new array when there are creators.
                    OPFPackageDocument.this.creators = this.creatorList.toArray(OPFPackageDocument.this.creators);
                }
            });
            chainedHandler.add(new SimpleCharactorsHandler("date") {
                @Override
                protected final void handleValue(String value) {
                    // An unparseable date sets the field back to null rather than keeping an
                    // earlier value.
                    OPFPackageDocument.this.date = OPFPackageDocument.parseDate(value);
                    this.preserveWhitespace = false;
                }
            });
            // These handlers fill the global layout fields that buildSpreadLayoutSpec falls back
            // to when an itemref names no value of its own.
            chainedHandler.add(new MetaPropertyHandler(this, "http://www.idpf.org/vocab/rendition/#layout") {
                @Override
                protected final void handleValue(String value) {
                    OPFPackageDocument.this.renditionLayout = SpreadLayoutSpec$RenditionLayout.fromValue(value);
                }
            });
            chainedHandler.add(new MetaPropertyHandler(this, "http://www.idpf.org/vocab/rendition/#spread") {
                @Override
                protected final void handleValue(String value) {
                    OPFPackageDocument.this.renditionSpread = SpreadLayoutSpec$RenditionSpread.fromValue(value);
                }
            });
            // A scroll or orientation meta in the "access" vocabulary is seen both by its handler
            // here and by the ACCESSMetaPropertyHandler below, since every handler gets every
            // event.
            chainedHandler.add(new MetaPropertyHandler(this, "http://www.access-company.com/2012/layout#scroll") {
                @Override
                protected final void handleValue(String value) {
                    OPFPackageDocument.this.accessScroll = SpreadLayoutSpec$AccessScroll.fromValue(value);
                }
            });
            chainedHandler.add(new MetaPropertyHandler(this, "http://www.access-company.com/2012/layout#orientation") {
                @Override
                protected final void handleValue(String value) {
                    OPFPackageDocument.this.accessOrientation = SpreadLayoutSpec$AccessOrientation.fromValue(value);
                }
            });
            chainedHandler.add(new MetaPropertyHandler(this, "http://www.idpf.org/vocab/rendition/#orientation") {
                @Override
                protected final void handleValue(String value) {
                    OPFPackageDocument.this.renditionOrientation = SpreadLayoutSpec$DeviceOrientation.fromValue(value);
                }
            });
            chainedHandler.add(new ACCESSMetaPropertyHandler(this) {
                @Override
                protected final void handleMeta(String property, String value) {
                    List<String> values;
                    // Appends to an existing list, or starts one; put is repeated to store a newly
                    // created list.
                    if (OPFPackageDocument.this.accessMetadata.containsKey(property)) {
                        values = OPFPackageDocument.this.accessMetadata.get(property);
                    } else {
                        values = new ArrayList<>();
                    }
                    values.add(value);
                    OPFPackageDocument.this.accessMetadata.put(property, values);
                }
            });
            chainedHandler.add(new DefaultHandler() {
                @Override
                public final void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // The manifest handler must run before itemref handling for findContentItem to
                    // find the item; in a normal package the manifest precedes the spine.
                    if (localName.equals("item")) {
                        String id = attributes.getValue("id");
                        String mediaType = attributes.getValue("media-type");
                        String href = attributes.getValue("href");
                        String fallback = attributes.getValue("fallback");
                        // The non-short-circuit operators still evaluate all three checks, with
                        // the same result as the usual form since none has side effects.
                        if (id != null & (href != null) & (mediaType != null)) {
                            OPFItem item = new OPFItem(id, mediaType, href, fallback);
                            OPFPackageDocument.this.items.put(id, item);
                            String properties = attributes.getValue("properties");
                            // An item marked as both nav and access metadata is taken only as the
                            // nav item.
                            if (OPFPackageDocument.this.containsProperty("http://idpf.org/epub/vocab/package/#nav", properties)) {
                                OPFPackageDocument.this.navItem = item;
                            } else if (OPFPackageDocument.this.containsProperty("http://www.access-company.com/2012/layout#metadata", properties)) {
                                OPFPackageDocument.this.metadataItem = item;
                            }
                        }
                    }
                }
            });
            chainedHandler.add(new DefaultHandler() {
                @Override
                public final void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (localName.equals("itemref")) {
                        String id = attributes.getValue("id");
                        String idref = attributes.getValue("idref");
                        String linearValue = attributes.getValue("linear");
                        String properties = attributes.getValue("properties");
                        String viewport = OPFPackageDocument.this.viewportValue;
                        // Linear unless the attribute is present and is something other than
                        // "yes", so "no" or "NO" both give false.
                        boolean linear = linearValue == null || linearValue.equals("yes");
                        if (idref != null) {
                            // The viewport is parsed anew for each itemref from the value known at
                            // that moment.
                            ViewportProperties viewportProperties = viewport != null ? ViewportProperties.parse(viewport) : null;
                            // Follows the fallback chain to the first content item; null when the
                            // idref is unknown or no item in the chain has a content type.
                            OPFItem contentItem = OPFPackageDocument.this.findContentItem(idref);
                            SpreadLayoutSpec spec = createSpreadLayoutSpec(properties, contentItem, viewportProperties);
                            OPFPackageDocument.this.spine.add(new OPFItemRef(id, idref, linear, spec));
                        }
                    }
                }
            });
            chainedHandler.add(new DefaultHandler() {
                @Override
                public final void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (localName.equals("spine")) {
                        String toc = attributes.getValue("toc");
                        if (toc != null) {
                            OPFPackageDocument.this.tocRef = new OPFItemRef(toc);
                        }
                        String direction = attributes.getValue("page-progression-direction");
                        if (direction != null) {
                            // "ltr" and "rtl" map to the two directions; any other value clears
                            // the field to null.
                            OPFPackageDocument.this.pageProgressionDirection = direction.equals("ltr") ? PageProgressionDirection.LEFT_TO_RIGHT : direction.equals("rtl") ? PageProgressionDirection.RIGHT_TO_LEFT : null;
                        }
                    }
                }
            });
            // Parsing runs synchronously; all fields are final once this returns or a SAXException
            // is caught.
            parser.parse(inputStream, chainedHandler);
        } catch (ParserConfigurationException e) {
            // A parser that cannot be configured is treated as an unrecoverable setup problem
            // rather than a bad document.
            throw new Error(e);
        } catch (SAXException e) {
            // A malformed document keeps whatever was parsed before the error
        } finally {
            inputStream.close();
        }
    }

    /**
     * Chooses per-itemref defaults and then lets buildSpreadLayoutSpec apply itemref and global
     * overrides.
     */
    private SpreadLayoutSpec createSpreadLayoutSpec(String properties, OPFItem item, ViewportProperties viewportProperties) {
        SpreadLayoutSpec spec;
        // With spreads allowed every entry defaults to pre-paginated, no spread, scrolling in both
        // directions and both orientations.
        if (this.spreadAllowed) {
            spec = buildSpreadLayoutSpec(properties, viewportProperties, SpreadLayoutSpec$RenditionLayout.PREPAGINATED, SpreadLayoutSpec$RenditionSpread.NONE, SpreadLayoutSpec$AccessScroll.BOTH, SpreadLayoutSpec$AccessOrientation.BOTH);
        } else {
            SpreadLayoutSpec$RenditionLayout layout = SpreadLayoutSpec$RenditionLayout.REFLOWABLE;
            SpreadLayoutSpec$RenditionSpread spread = SpreadLayoutSpec$RenditionSpread.AUTO;
            SpreadLayoutSpec$AccessScroll scroll = SpreadLayoutSpec$AccessScroll.NONE;
            SpreadLayoutSpec$AccessOrientation orientation = SpreadLayoutSpec$AccessOrientation.BOTH;
            // The first matching reason wins: a viewport with a positive width or height, an image
            // content item, or the fixed-layout flag each make the entry pre-paginated; otherwise
            // it stays reflowable.
            if (viewportProperties != null && (viewportProperties.width > 0.0d || viewportProperties.height > 0.0d)) {
                layout = SpreadLayoutSpec$RenditionLayout.PREPAGINATED;
            } else if (item != null && isImageType(item.mediaType)) {
                layout = SpreadLayoutSpec$RenditionLayout.PREPAGINATED;
            } else if (this.fixedLayout) {
                layout = SpreadLayoutSpec$RenditionLayout.PREPAGINATED;
            }
            // For example FULL gives spread NONE and DOUBLE gives BOTH; any other page spread
            // keeps the AUTO default.
            switch (this.pageSpread) {
                case FULL:
                    spread = SpreadLayoutSpec$RenditionSpread.NONE;
                    break;
                case DOUBLE:
                    spread = SpreadLayoutSpec$RenditionSpread.BOTH;
                    break;
                default:
                    break;
            }
            spec = buildSpreadLayoutSpec(properties, viewportProperties, layout, spread, scroll, orientation);
        }
        return spec;
    }

    /** Values from the itemref properties win over global metadata, which wins over the given defaults. */
    final SpreadLayoutSpec buildSpreadLayoutSpec(String properties, ViewportProperties viewportProperties, SpreadLayoutSpec$RenditionLayout defaultLayout, SpreadLayoutSpec$RenditionSpread defaultSpread, SpreadLayoutSpec$AccessScroll defaultScroll, SpreadLayoutSpec$AccessOrientation defaultOrientation) {
        // When several side properties are present, left beats right and right beats center; none
        // of them gives DEFAULT.
        boolean spreadLeft = containsProperty("http://idpf.org/epub/vocab/package/#page-spread-left", properties);
        boolean spreadRight = containsProperty("http://idpf.org/epub/vocab/package/#page-spread-right", properties);
        boolean spreadCenter = containsProperty("http://www.idpf.org/vocab/rendition/#page-spread-center", properties);
        SpreadLayoutSpec$PageSide pageSide = spreadLeft ? SpreadLayoutSpec$PageSide.LEFT : spreadRight ? SpreadLayoutSpec$PageSide.RIGHT : spreadCenter ? SpreadLayoutSpec$PageSide.CENTER : SpreadLayoutSpec$PageSide.DEFAULT;
        // For an itemref with "rendition:orientation-landscape", findPropertyValue returns
        // "landscape" and that value is passed to fromValue.
        SpreadLayoutSpec$DeviceOrientation deviceOrientation = SpreadLayoutSpec$DeviceOrientation.fromValue(findPropertyValue("http://www.idpf.org/vocab/rendition/#orientation", properties));
        // The device orientation uses the document's own fields, not the method parameter of the
        // same name, which is the access orientation default.
        if (deviceOrientation == SpreadLayoutSpec$DeviceOrientation.UNDEFINED) {
            if (this.renditionOrientation != SpreadLayoutSpec$DeviceOrientation.UNDEFINED) {
                deviceOrientation = this.renditionOrientation;
            } else if (this.defaultOrientation != SpreadLayoutSpec$DeviceOrientation.UNDEFINED) {
                deviceOrientation = this.defaultOrientation;
            } else {
                deviceOrientation = SpreadLayoutSpec$DeviceOrientation.BOTH;
            }
        }
        // The same three-step order applies to layout, spread, scroll and access orientation:
        // itemref property, then global meta, then the given default.
        SpreadLayoutSpec$RenditionLayout layout = SpreadLayoutSpec$RenditionLayout.fromValue(findPropertyValue("http://www.idpf.org/vocab/rendition/#layout", properties));
        if (layout == SpreadLayoutSpec$RenditionLayout.UNDEFINED) {
            if (this.renditionLayout != SpreadLayoutSpec$RenditionLayout.UNDEFINED) {
                layout = this.renditionLayout;
            } else {
                layout = defaultLayout;
            }
        }
        SpreadLayoutSpec$RenditionSpread spread = SpreadLayoutSpec$RenditionSpread.fromValue(findPropertyValue("http://www.idpf.org/vocab/rendition/#spread", properties));
        if (spread == SpreadLayoutSpec$RenditionSpread.UNDEFINED) {
            if (this.renditionSpread != SpreadLayoutSpec$RenditionSpread.UNDEFINED) {
                spread = this.renditionSpread;
            } else {
                spread = defaultSpread;
            }
        }
        SpreadLayoutSpec$AccessScroll scroll = SpreadLayoutSpec$AccessScroll.fromValue(findPropertyValue("http://www.access-company.com/2012/layout#scroll", properties));
        if (scroll == SpreadLayoutSpec$AccessScroll.UNDEFINED) {
            if (this.accessScroll != SpreadLayoutSpec$AccessScroll.UNDEFINED) {
                scroll = this.accessScroll;
            } else {
                scroll = defaultScroll;
            }
        }
        SpreadLayoutSpec$AccessOrientation orientation = SpreadLayoutSpec$AccessOrientation.fromValue(findPropertyValue("http://www.access-company.com/2012/layout#orientation", properties));
        if (orientation == SpreadLayoutSpec$AccessOrientation.UNDEFINED) {
            if (this.accessOrientation != SpreadLayoutSpec$AccessOrientation.UNDEFINED) {
                orientation = this.accessOrientation;
            } else {
                orientation = defaultOrientation;
            }
        }
        // The document-wide page spread is passed through unchanged to every spine entry.
        return new SpreadLayoutSpec(this.pageSpread, pageSide, deviceOrientation, viewportProperties, layout, spread, scroll, orientation);
    }

    /**
     * Expands each whitespace-separated token and compares the full IRI, so "nav" and a prefixed
     * form that expands to the same IRI both match; null properties never match.
     */
    final boolean containsProperty(String property, String properties) {
        if (properties != null) {
            for (String token : properties.split("\\s+")) {
                String expanded = expandProperty(token);
                if ((expanded != null) && expanded.contentEquals(property)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Returns the suffix of the first property of the form "property-suffix". */
    private String findPropertyValue(String property, String properties) {
        // For "rendition:layout-pre-paginated" the expanded token is
        // ".../rendition/#layout-pre-paginated", which starts with ".../rendition/#layout-",
        // giving "pre-paginated".
        String prefix = property + "-";
        if (properties == null) {
            return null;
        }
        for (String token : properties.split("\\s+")) {
            String expanded = expandProperty(token);
            if (expanded != null && expanded.startsWith(prefix)) {
                return expanded.substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * Reads pairs of the form "prefix: namespace" separated by whitespace; later pairs replace
     * built-in or earlier mappings of the same prefix.
     */
    private void registerPrefixes(String prefixAttribute) {
        if (prefixAttribute != null) {
            Matcher matcher = Pattern.compile("(\\S+): +(\\S+)").matcher(prefixAttribute);
            while (matcher.find()) {
                String prefix = matcher.group(1);
                String namespace = matcher.group(2);
                // Binding "rendition" to the namespace without the trailing '#' is skipped, which
                // keeps the built-in rendition mapping used by the handler IRIs.
                boolean reserved = prefix.equals("rendition") && namespace.equals("http://www.idpf.org/vocab/rendition/");
                if (!reserved) {
                    this.prefixes.put(prefix, namespace);
                }
            }
        }
    }

    /**
     * Returns the package vocabulary for unprefixed names and the mapped namespace for prefixed
     * ones; an unknown prefix yields null.
     */
    final String namespaceFor(String property) {
        // 58 is the character code of the colon that separates prefix and name.
        int indexOf = property.indexOf(58);
        String namespace;
        if (indexOf < 0) {
            namespace = "http://idpf.org/epub/vocab/package/#";
        } else {
            namespace = this.prefixes.get(property.substring(0, indexOf));
            if (namespace == null) {
                namespace = null;
            }
        }
        return namespace;
    }

    /**
     * Drops everything up to and including the first colon; names without a colon come back
     * unchanged.
     */
    static String stripPrefix(String property) {
        int indexOf = property.indexOf(58);
        return indexOf >= 0 ? property.substring(indexOf + 1) : property;
    }

    final String expandProperty(String property) {
        String namespace = namespaceFor(property);
        return namespace == null ? null : namespace + stripPrefix(property);
    }

    /**
     * Compared exactly, so case or parameter differences in the media type do not count as images.
     */
    static boolean isImageType(String mediaType) {
        return mediaType.equals("image/jpeg") || mediaType.equals("image/png") || mediaType.equals("image/gif") || mediaType.equals("image/svg+xml");
    }

    /**
     * Returns the result of the first format that parses, or null when none does.
     */
    static synchronized Date parseDate(String text) {
        // "2012-05-01" fails the formats that expect a 'T' and is parsed by "yyyy-MM-dd".
        for (DateFormat format : DATE_FORMATS) {
            try {
                return format.parse(text);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    /**
     * Resolves the itemref's idref; the toc reference can be passed as well since it carries only
     * an idref.
     */
    public final OPFItem findContentItem(OPFItemRef itemRef) {
        return findContentItem(itemRef.idref);
    }

    /** Returns the first item in the fallback chain that has a content media type. */
    public final OPFItem findContentItem(String id) {
        // The iterator yields the requested item first and then its fallbacks, each once.
        FallbackChainIterator fallbackChainIterator = new FallbackChainIterator(this, id);
        while (fallbackChainIterator.hasNext()) {
            OPFItem item = fallbackChainIterator.nextItem();
            String mediaType = item.mediaType;
            // XHTML, DTBook, OEB 1 documents, PDF and the image types from isImageType count as
            // content; any other type moves on to the next fallback.
            boolean isContent = mediaType.equals("application/xhtml+xml") || mediaType.equals("application/x-dtbook+xml") || mediaType.equals("text/x-oeb1-document") || mediaType.equals("application/pdf") || isImageType(mediaType);
            if (isContent) {
                return item;
            }
        }
        return null;
    }
}
