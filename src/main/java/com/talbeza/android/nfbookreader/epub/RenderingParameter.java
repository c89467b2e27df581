package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Size2D;
import com.google.common.base.Objects;

/**
 * Various parameters needed for rendering a EPUB page.
 *
 * This class is immutable.
 */
public final class RenderingParameter {

    /** The type of the renderer. */
    public final RendererType rendererType;

    /** The URI of the file to render. */
    public final String path;

    /** The path for the fallback renderer, or {@code null}. */
    public final String fallbackPath;

    /** The page width. */
    public final int width;

    /** The page height. */
    public final int height;

    public final boolean paged;

    public final int offset;

    /** The font face. */
    public final BookEPUB$FontFace fontFace;

    public final String css;

    /** The language. */
    public final String language;

    /** The base URL. */
    public final String baseUrl;

    /** The version. */
    public final int version;

    /**
     * The requested type of renderer.
     */
    public static enum RendererType {
        WEBVIEW,
        PDF,
    }

    public RenderingParameter(RendererType rendererType, String path,
                              String fallbackPath,
                              Size2D size,
                              boolean paged, int offset, BookEPUB$FontFace fontFace, String css,
                              String language, String baseUrl, int version) {
        // Same as the int constructor, with width and height taken from size.
        this(rendererType, path, fallbackPath, size.width, size.height, paged, offset, fontFace, css, language, baseUrl, version);
    }

    public RenderingParameter(RendererType rendererType, String path,
                              String fallbackPath,
                              int width, int height,
                              boolean paged, int offset, BookEPUB$FontFace fontFace, String css,
                              String language, String baseUrl, int version) {
        // rendererType, path, fontFace and baseUrl must be non-null. The other fields are stored
        // unchecked.
        if (rendererType == null || path == null || fontFace == null || baseUrl == null) {
            throw new NullPointerException();
        }

        this.rendererType = rendererType;
        this.path = path;
        this.fallbackPath = fallbackPath;
        this.width = width;
        this.height = height;
        this.paged = paged;
        this.offset = offset;
        this.fontFace = fontFace;
        this.css = css;
        this.language = language;
        this.baseUrl = baseUrl;
        this.version = version;
    }

    /**
     * Check equality of two instances.
     * <p>
     * @param another A reference instance which this instance is compared with.
     * @return If same, true is returned.
     */
    public final boolean equalsParameter(RenderingParameter another) {
        // path and baseUrl are compared by content. fallbackPath may be null on either side, while
        // css and language are dereferenced on this instance.
        return another != null &&
                rendererType == another.rendererType &&
                path.contentEquals(another.path) &&
                Objects.equal(fallbackPath, another.fallbackPath) &&
                width == another.width &&
                height == another.height &&
                paged == another.paged &&
                offset == another.offset &&
                fontFace == another.fontFace &&
                css.equals(another.css) &&
                language.equals(another.language) &&
                baseUrl.contentEquals(another.baseUrl) &&
                version == another.version;
    }

    @Override
    public final boolean equals(Object another) {
        return another instanceof RenderingParameter && equalsParameter((RenderingParameter) another);
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 7 and XORs in the next field, so instances equal under
        // equalsParameter give the same hash.
        int hash = rendererType.hashCode();
        hash = hash * 7 ^ path.hashCode();
        hash = hash * 7;
        // A null fallbackPath adds nothing beyond the multiply.
        if (fallbackPath != null) {
            hash = hash ^ fallbackPath.hashCode();
        }
        // Width is shifted 16 bits so that width and height land in different bits, e.g. 600 x 800
        // gives 600 << 16 ^ 800.
        hash = hash * 7 ^ (width << 16 ^ height);
        hash = hash * 7 ^ Boolean.valueOf(paged).hashCode();
        hash = hash * 7 ^ offset;
        hash = hash * 7 ^ fontFace.hashCode();
        hash = hash * 7 ^ css.hashCode();
        hash = hash * 7 ^ language.hashCode();
        hash = hash * 7 ^ baseUrl.hashCode();
        hash = hash * 7 ^ version;
        return hash;
    }
}
