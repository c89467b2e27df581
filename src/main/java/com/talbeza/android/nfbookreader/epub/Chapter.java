/*
 * Holds what a renderer needs for one spine item: its content URI and optional fallback URI, each
 * both as parsed and as converted to internal form, plus id, media type, spread layout spec and
 * spine index. The constructor rejects a null content URI, media type or layout spec, while a null
 * fallback stays null in both forms. Malformed or unconvertible URIs become the empty URI rather
 * than failing, so contentUri is never null.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.SpreadLayoutSpec;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Chapter をレンダリングするのに必要な情報を表現します。
 */
public final class Chapter {
    /** コンバータで変換したコンテントの URI です。 */
    final URI contentUri;

    /** コンバータで変換した代替コンテントの URI です。 */
    final URI fallbackContentUri;

    // 変換前の URI
    final URI rawUri;
    private final URI rawFallbackUri;
    final OCFContentProvider$URIConverter converter;

    /** スパインアイテムやリソースの id を表現します。 */
    final String id;

    /** リソースのタイプを表現します。 */
    final String mediaType;

    /** スパインアイテムのレイアウト指定です。 */
    final SpreadLayoutSpec spreadLayoutSpec;

    /** スパインインデックスです。 */
    final int spineIndex;

    public Chapter(
            String contentUri, String fallbackContentUri, OCFContentProvider$URIConverter converter,
            String id, String mediaType, SpreadLayoutSpec spreadLayoutSpec,
            int spineIndex) {

        if (contentUri == null) {
            throw new NullPointerException();
        }
        if (mediaType == null) {
            throw new NullPointerException();
        }
        if (spreadLayoutSpec == null) {
            throw new NullPointerException();
        }

        // contentUri is non-null here, so parseUri and convertUri both return a URI and contentUri
        // is never null.
        URI u = parseUri(contentUri);
        URI fallbackContentUri2 = parseUri(fallbackContentUri);

        this.converter = converter;
        // The converter is only called for a non-null URI, so a null converter fails here but not
        // for a null fallback.
        this.contentUri = convertUri(u, converter);
        this.rawUri = u;
        this.fallbackContentUri = convertUri(fallbackContentUri2, converter);
        this.rawFallbackUri = fallbackContentUri2;

        this.id = id;
        this.mediaType = mediaType;
        this.spreadLayoutSpec = spreadLayoutSpec;
        this.spineIndex = spineIndex;
    }

    // 不正な URI は空の URI として扱います。
    private static URI parseUri(final String rawUri) {
        URI result;
        try {
            // Null passes through as null; only a syntax error becomes the empty URI.
            result = rawUri == null ? null : new URI(rawUri);
        } catch (URISyntaxException ex) {
            result = URI.create("");
        }
        return result;
    }

    // 変換できない URI は空の URI として扱います。
    private static URI convertUri(final URI rawUri, final OCFContentProvider$URIConverter converter) {
        URI result;
        if (rawUri == null) {
            result = null;
        } else {
            // A null from the converter becomes the empty URI, so every unconvertible URI compares
            // equal to every other.
            result = converter.toInternal(rawUri);
            if (result == null) {
                result = URI.create("");
            }
        }
        return result;
    }
}
