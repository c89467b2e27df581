/*
 * Converts a rendering cache to and from a compact JSON text. serialize writes the cache's
 * rendering summaries as the "rendercache" array and its pagination page sides as the
 * "pagetypecache" array; restoreCache reads both arrays back and adds the entries to a cache.
 * Writer and reader share the same default values (font size 100, font set "ja", standard family
 * "sans-serif", margins 30 and 10, -1 for unset numbers), so the writer leaves out keys at their
 * default and the reader fills them back in. Paths go through the URI converter: toExternal when
 * writing and toInternal when reading. Entries whose path cannot be converted, or that fail any
 * check while reading, are dropped one at a time without stopping the rest.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talbeza.android.nflifebrowser.webkit.WebView$ViewportData;
import com.talbeza.util.epub.SpreadLayoutSpec$PageSide;

/**
 * レンダリングキャッシュデータを特定の形式でエンコードするクラス
 */
final class CacheEncoder {
    /**
     * Turns content paths into the form stored in JSON (toExternal, via convertUri) and back
     * (toInternal, via convertFallbackPath); a null result from either direction makes the entry's
     * path unusable.
     */
    private final OCFContentProvider$URIConverter uriConverter;

    public CacheEncoder(OCFContentProvider$URIConverter uriConverter) {
        this.uriConverter = uriConverter;
    }

    /**
     * 現在のキャッシュデータをエンコードして返す
     * @param cache 現在のキャッシュ
     * @return cache をエンコードした文字列
     */
    public final String serialize(Cache cache) {
        // Any JSONException raised while building the object is rethrown as an Error, so callers
        // never have to handle a checked exception.
        try {
            JSONObject jsonData = new JSONObject();
            // renderingsToJson leaves out entries whose path cannot be converted, and
            // paginationsToJson leaves out entries whose singleSpread is true, so the text may
            // hold fewer entries than the cache.
            jsonData.put("rendercache", renderingsToJson(cache.renderingSummaries.entrySet()));
            jsonData.put("pagetypecache", paginationsToJson(cache.paginationSides.entrySet()));
            return jsonData.toString();
        } catch (JSONException e) {
            throw new Error(e);
        }
    }

    /**
     * 指定されたJSONObjectをパースしてキャッシュの中身を cache に復元する
     * @param jsonData キャッシュデータをエンコードしたJSONObject
     * @param cache キャッシュの中身を復元する先（このメソッドでは中身は初期化されず, エントリが足されるだけ）
     */
    final void restoreCache(final JSONObject jsonData, final Cache cache) {
        // レンダリングパラメータと, それに対応するレンダリングサマリ
        final Map<RenderingParameter, Renderer$RenderingSummary> cacheMap = new HashMap<>();

        {
            // "rendercache" フィールドを解析する
            JSONArray renderCache = jsonData.optJSONArray("rendercache");
            // When the "rendercache" array is missing, no summaries are restored, but
            // "pagetypecache" is still read further down.
            if (renderCache != null) {
                for (int i = 0, n = renderCache.length(); i < n; ++i) {
                    // optJSONObject gives null for an element that is not an object, so such
                    // elements are skipped instead of failing the whole restore.
                    JSONObject cacheData = renderCache.optJSONObject(i);
                    if (cacheData == null) {
                        continue;
                    }

                    // 必須のキャッシュデータをチェックする
                    String path = cacheData.optString("path", "");
                    // Width and height default to 0, so a missing, zero or negative size rejects
                    // the entry through the check below.
                    int w = cacheData.optInt("w", 0);
                    int h = cacheData.optInt("h", 0);
                    if (path.length() == 0 || w <= 0 || h <= 0) {
                        continue;
                    }
                    // 変換できない path のデータは破棄する
                    String pathURI = convertFallbackPath(path);
                    if (pathURI == null) {
                        continue;
                    }
                    // A missing "fbpath" gives null here, and convertFallbackPath passes null
                    // through, so the key is built with a null fallback path.
                    String fallbackPathURI = convertFallbackPath(cacheData.optString("fbpath", null));

                    // レンダラーの種類をチェックする
                    String rendererTypeString = cacheData.optString("rt");
                    RenderingParameter.RendererType rendererType;
                    if (rendererTypeString.length() == 0) {
                        rendererType = defaultRendererType;
                    } else if (rendererTypeString.contentEquals("webview")) {
                        rendererType = RenderingParameter.RendererType.WEBVIEW;
                    } else if (rendererTypeString.contentEquals("pdf")) {
                        rendererType = RenderingParameter.RendererType.PDF;
                    } else {
                        continue;
                    }

                    // fontsize パラメータをチェックする
                    int fontSize = cacheData.optInt("fs", 100);
                    if (fontSize <= 0) {
                        continue;
                    }

                    // fontface パラメータをチェックする
                    BookEPUB$FontFace fontFace = parseFontFace(cacheData.optString("ff"));
                    if (fontFace == null) {
                        continue;
                    }

                    // fontset パラメータをチェックする
                    String fontSet = cacheData.optString("fset", "ja");
                    if (fontSet == null || fontSet.length() == 0) {
                        continue;
                    }

                    // standard font family
                    String standardFontFamily = cacheData.optString("stdff", "sans-serif");
                    if (standardFontFamily == null || standardFontFamily.length() == 0) {
                        continue;
                    }

                    // pagination type
                    PaginationType paginationType;
                    // "" selects NONE, the value the writer omits; "none", "ttb" and "rtl" map to
                    // their types, and anything else skips the entry.
                    String paginationTypeString = cacheData.optString("pt");
                    if (paginationTypeString.length() == 0) {
                        paginationType = defaultPaginationType;
                    } else if (paginationTypeString.contentEquals("none")) {
                        paginationType = PaginationType.NONE;
                    } else if (paginationTypeString.contentEquals("ttb")) {
                        paginationType = PaginationType.TOP_TO_BOTTOM;
                    } else if (paginationTypeString.contentEquals("rtl")) {
                        paginationType = PaginationType.RIGHT_TO_LEFT;
                    } else {
                        continue;
                    }

                    // The key keeps only whether the content is paginated: TOP_TO_BOTTOM and
                    // RIGHT_TO_LEFT both give true. The direction is rebuilt from the writing mode
                    // when the summary is made below.
                    boolean isPaginated = paginationType != PaginationType.NONE;
                    // css パラメータをチェックする
                    String css = cacheData.optString("css", "");
                    if (css == null) {
                        continue;
                    }

                    // -1 is the value the writer leaves out, so a missing "hts" restores as -1.
                    int hyphenateTextStartOffset = cacheData.optInt("hts", -1);
                    RenderingParameter renderingParameterKey;
                    // The key is built before the info object is checked; if info turns out
                    // invalid, the continue below still drops the entry, because nothing is stored
                    // until cacheMap.put.
                    renderingParameterKey = new RenderingParameter(rendererType, pathURI, fallbackPathURI, w, h,
                        isPaginated, fontSize, fontFace, fontSet, standardFontFamily, css, hyphenateTextStartOffset);
                    // info フィールドをチェックする
                    JSONObject infoJson = cacheData.optJSONObject("info");
                    // A render entry is useless without its summary, so an entry with no "info"
                    // object is dropped.
                    if (infoJson == null) {
                        continue;
                    }

                    {
                        // writing-mode が無い場合は横書きとみなす
                        String wm = infoJson.optString("wm");
                        Boolean infoIsHorizontalWritingMode;
                        if (wm.length() == 0) {
                            infoIsHorizontalWritingMode = true;
                        } else if (wm.contentEquals("horiz")) {
                            infoIsHorizontalWritingMode = true;
                        } else if (wm.contentEquals("vert-rl")) {
                            infoIsHorizontalWritingMode = false;
                        } else {
                            continue;
                        }
                        PaginationType infoPaginationType;
                        // The summary's pagination type comes from both flags, not straight from
                        // "pt". For example, "pt":"rtl" with "wm":"vert-rl" passes (true, false)
                        // to PaginationType.of.
                        infoPaginationType = PaginationType.of(isPaginated, infoIsHorizontalWritingMode);

                        // 初期背景色
                        int backgroundColor = infoJson.optInt("bg", -1);

                        // 描画領域の矩形
                        Rect drawnRegion;
                        // A "dr" object is required. Each side defaults to 0 because the writer
                        // omits zero sides, so {"r":800,"b":600} becomes Rect(0, 0, 800, 600).
                        JSONObject rectJson = infoJson.optJSONObject("dr");
                        if (rectJson == null) {
                            continue;
                        }
                        int l = rectJson.optInt("l", 0), t = rectJson.optInt("t", 0), r = rectJson.optInt("r", 0), b = rectJson.optInt("b", 0);
                        drawnRegion = new Rect(l, t, r, b);

                        WebView$ViewportData viewportData;
                        // webview settings
                        JSONObject viewportJson = infoJson.optJSONObject("vp");
                        if (viewportJson != null) {
                            int vpW = viewportJson.optInt("w", -1);
                            int vpH = viewportJson.optInt("h", -1);
                            // The scale keys are read under the same spellings the writer uses
                            // ("mininumScale", "maxinumScale"), so the two sides must be changed
                            // together. The (int) casts below drop any fractional part, so 1.5 is
                            // passed as 1.
                            float vpInitialScale = (float)viewportJson.optDouble("initialScale", 0.0);
                            float vpMinimumScale = (float)viewportJson.optDouble("mininumScale", 0.0);
                            float vpMaximumScale = (float)viewportJson.optDouble("maxinumScale", 0.0);
                            boolean vpUserScalable = viewportJson.optBoolean("userScalable", true);
                            float vpDensityDpi = (float)viewportJson.optDouble("densityDpi", -1.0);
                            viewportData = new WebView$ViewportData(vpW, vpH, (int)vpInitialScale, (int)vpMinimumScale, (int)vpMaximumScale, vpUserScalable, (int)vpDensityDpi);
                        } else {
                            viewportData = new WebView$ViewportData(-1, -1, 0, 0, 0, true, -1);   // default parameters
                        }

                        Renderer$RenderingSummary renderingSummary = new Renderer$RenderingSummary(infoIsHorizontalWritingMode, infoPaginationType, backgroundColor, drawnRegion, viewportData);
                        // cacheMap is a HashMap, so when two elements produce equal keys, the
                        // later element replaces the earlier one.
                        cacheMap.put(renderingParameterKey, renderingSummary);
                    }
                }
            }
        }

        // 読み込んだレンダリングサマリを cache に入れる
        for (Map.Entry<RenderingParameter, Renderer$RenderingSummary> cacheEntry : cacheMap.entrySet()) {
            cache.putSummary(cacheEntry.getKey(), cacheEntry.getValue());
        }

        {
            // A missing "pagetypecache" array gives an empty map, so this loop then does nothing.
            Map<PaginationParameter, LogicalPageSide[]> paginations = parsePaginationParameters(jsonData.optJSONArray("pagetypecache"));
            for (Map.Entry<PaginationParameter, LogicalPageSide[]> pagination : paginations.entrySet()) {
                PaginationParameter key = pagination.getKey();
                LogicalPageSide[] value = pagination.getValue();
                // putIfAbsent keeps any page sides already cached under an equal key, so a
                // restored value never replaces an existing one.
                cache.paginationSides.putIfAbsent(key, value);
            }
        }
    }

    /**
     * The font face the writer leaves out and the reader uses for a missing "ff".
     */
    private static final BookEPUB$FontFace defaultFontFace = BookEPUB$FontFace.AUTHOR;
    /**
     * 指定フォントフェイス名に対応する {@link BookEPUB$FontFace} を返す
     * @param flatName 取得したい{@link BookEPUB$FontFace}に対するフォントフェイス名
     * @return 有効なフォントフェイス名が指定されていた場合は対応するフォントフェイスを, そうでない場合はnullを戻す
     */
    private static BookEPUB$FontFace parseFontFace(String flatName) {
        // Used by both readers. flatName must not be null, and optString without a fallback gives
        // "" for a missing key. The recognised names are "author", "serif" and "sans"; any other
        // non-empty name gives null, which the callers treat as a reason to skip the entry.
        BookEPUB$FontFace retval;
        if (flatName.length() == 0) {
            retval = defaultFontFace;
        } else if (flatName.contentEquals("author")) {
            retval = BookEPUB$FontFace.AUTHOR;
        } else if (flatName.contentEquals("serif")) {
            retval = BookEPUB$FontFace.SERIF;
        } else if (flatName.contentEquals("sans")) {
            retval = BookEPUB$FontFace.SANS_SERIF;
        } else {
            retval = null;
        }
        return retval;
    }

    /**
     * 指定フォントフェイスに対応するフォントフェイス名を {@code String} 形式で返す
     * @param fontFace 名前を取得したい{@link BookEPUB$FontFace}
     * @return フォントフェイス名
     */
    private static String fontFaceToName(BookEPUB$FontFace fontFace) {
        // Reverse of parseFontFace, so every name written here is read back to the same constant.
        // A constant with no name throws Error, which fails serialization instead of writing a
        // name the reader would reject.
        String flatName;
        switch (fontFace) {
            case AUTHOR:
                flatName = "author"; break;
            case SERIF:
                flatName = "serif"; break;
            case SANS_SERIF:
                flatName = "sans"; break;
            default:
                throw new Error();
        }
        return flatName;
    }

    /**
     * Gives null for null input, for a string that is not a valid URI (the URISyntaxException is
     * caught), or when toInternal returns null. Otherwise it gives the internal URI as a string.
     */
    private String convertFallbackPath(final String jsonValue) {
        String retval = null;
        if (jsonValue != null) {
            URI pathURI;
            try {
                pathURI = new URI(jsonValue);
            } catch (URISyntaxException e) {
                return retval;
            }
            URI u = uriConverter.toInternal(pathURI);
            if (u != null) {
                retval = u.toString();
            }
        }
        return retval;
    }

    /**
     * The layout mode the writer leaves out and the reader uses for a missing "lm".
     */
    private static final BookEPUB$LayoutMode defaultLayoutMode = BookEPUB$LayoutMode.REFLOWABLE;

    /**
     * Builds one PaginationParameter per valid array element and pairs it with that element's page
     * sides. A failed check skips only that element. The result is an empty immutable map for null
     * input and a new HashMap otherwise.
     */
    private static Map<PaginationParameter, LogicalPageSide[]> parsePaginationParameters(JSONArray jsonData) {
        Map<PaginationParameter, LogicalPageSide[]> retval;
        if (jsonData == null) {
            retval = Collections.emptyMap();
        } else {
            retval = new HashMap<>();
            for (int i = 0, l = jsonData.length(); i < l; ++i) {
                JSONObject singlePaginationData = jsonData.optJSONObject(i);
                if (singlePaginationData == null) {
                    continue;
                }

                PaginationParameter$Builder newPaginationParamBuilder = new PaginationParameter$Builder();
                // "w" fills pageCount and "h" fills pageHeight, the same fields the writer stores
                // under these keys. Both must be positive.
                newPaginationParamBuilder.pageCount = singlePaginationData.optInt("w", 0);
                newPaginationParamBuilder.pageHeight = singlePaginationData.optInt("h", 0);
                if (newPaginationParamBuilder.pageCount <= 0 || newPaginationParamBuilder.pageHeight <= 0) {
                    continue;
                }
                // "do" has no default: only "port" (single spread) or "land" is accepted, so a
                // missing key skips the element.
                String doString = singlePaginationData.optString("do");
                Boolean isPortrait;
                if (doString.contentEquals("port")) {
                    isPortrait = Boolean.TRUE;
                } else if (doString.contentEquals("land")) {
                    isPortrait = Boolean.FALSE;
                } else {
                    isPortrait = null;
                }
                if (isPortrait == null) {
                    continue;
                }
                newPaginationParamBuilder.singleSpread = isPortrait;

                // Same font size, face and set rules as the render entries: size 100 when missing,
                // "ff" checked by parseFontFace, "fset" defaulting to "ja" but rejected when
                // stored empty.
                newPaginationParamBuilder.fontSizePercent = singlePaginationData.optInt("fs", 100);
                if (newPaginationParamBuilder.fontSizePercent <= 0) {
                    continue;
                }

                newPaginationParamBuilder.fontFace = parseFontFace(singlePaginationData.optString("ff"));
                if (newPaginationParamBuilder.fontFace == null) {
                    continue;
                }

                newPaginationParamBuilder.fontSet = singlePaginationData.optString("fset", "ja");
                if (newPaginationParamBuilder.fontSet == null || newPaginationParamBuilder.fontSet.length() == 0) {
                    continue;
                }

                // Unlike the render entries, the standard font family is not checked here, so a
                // stored empty string is kept.
                newPaginationParamBuilder.standardFontFamily = singlePaginationData.optString("stdff", "sans-serif");

                BookEPUB$LayoutMode layoutMode;
                // "" selects REFLOWABLE. "reflow", "prep-adj" and "prep-sep" map to their modes,
                // and anything else skips the element.
                String lmString = singlePaginationData.optString("lm");
                if (lmString.length() == 0) {
                    layoutMode = defaultLayoutMode;
                } else if (lmString.contentEquals("reflow")) {
                    layoutMode = BookEPUB$LayoutMode.REFLOWABLE;
                } else if (lmString.contentEquals("prep-adj")) {
                    layoutMode = BookEPUB$LayoutMode.PREPAGINATED_ADJOINED;
                } else if (lmString.contentEquals("prep-sep")) {
                    layoutMode = BookEPUB$LayoutMode.PREPAGINATED_SEPARATE;
                } else {
                    layoutMode = null;
                }
                newPaginationParamBuilder.layoutMode = layoutMode;
                if (layoutMode == null) {
                    continue;
                }

                // The missing-key defaults match what the writer leaves out: "dlss" defaults to
                // false, and "md" and "hd" default to true.
                newPaginationParamBuilder.syntheticSpreadDisabled = singlePaginationData.optBoolean("dlss", false);

                SpreadLayoutSpec$PageSide defaultPageSide;
                // The local variable hides the static field of the same name, so the default has
                // to be named through CacheEncoder. "" selects DEFAULT, "d", "l", "r" and "c" map
                // to their sides, and anything else skips the element.
                String dpString = singlePaginationData.optString("dps");
                if (dpString.length() == 0) {
                    defaultPageSide = CacheEncoder.defaultPageSide;
                } else if (dpString.contentEquals("d")) {
                    defaultPageSide = SpreadLayoutSpec$PageSide.DEFAULT;
                } else if (dpString.contentEquals("l")) {
                    defaultPageSide = SpreadLayoutSpec$PageSide.LEFT;
                } else if (dpString.contentEquals("r")) {
                    defaultPageSide = SpreadLayoutSpec$PageSide.RIGHT;
                } else if (dpString.contentEquals("c")) {
                    defaultPageSide = SpreadLayoutSpec$PageSide.CENTER;
                } else {
                    defaultPageSide = null;
                }
                newPaginationParamBuilder.defaultPageSide = defaultPageSide;
                if (defaultPageSide == null) {
                    continue;
                }

                newPaginationParamBuilder.justify = singlePaginationData.optBoolean("md", true);

                newPaginationParamBuilder.showTitle = singlePaginationData.optBoolean("hd", true);

                // omf が無い場合は null（デフォルトページ表示設定を使う）
                BookEPUB$OMFPageViewType omfPageViewType;
                // The default page view type is null. "s" or "d" builds a type from the spread
                // flag and the double-page flag, so "d" with "do":"land" calls fromFlags(false,
                // true). Any other string also gives null, and unlike the other fields it does not
                // skip the element.
                omfPageViewType = defaultOmfPageViewType;
                String omfpvString = singlePaginationData.optString("omf");
                if (omfpvString.length() == 0) {
                    // 省略時は既定値のまま
                } else if (omfpvString.equals("s") || omfpvString.equals("d")) {
                    boolean pagePortrait = newPaginationParamBuilder.singleSpread;
                    boolean doublePage = omfpvString.equals("d");
                    omfPageViewType = BookEPUB$OMFPageViewType.fromFlags(pagePortrait, doublePage);
                } else {
                    omfPageViewType = null;
                }
                newPaginationParamBuilder.pageViewType = omfPageViewType;

                {
                    String gridCssFragment;

                    // A non-empty value under the older single key "css" goes to both the
                    // reflowable and the prepaginated style sheet location. Otherwise the two
                    // locations are read from "css-refl" and "css-prep", which default to "".
                    gridCssFragment = singlePaginationData.optString("css", "");
                    if (gridCssFragment != null && gridCssFragment != "") {
                        // 古い名前形式も読み込む
                        newPaginationParamBuilder.userStyleSheetLocationReflowable = gridCssFragment;
                        newPaginationParamBuilder.userStyleSheetLocationPrepaginated = gridCssFragment;
                    } else {
                        newPaginationParamBuilder.userStyleSheetLocationReflowable = singlePaginationData.optString("css-refl", "");
                        newPaginationParamBuilder.userStyleSheetLocationPrepaginated = singlePaginationData.optString("css-prep", "");
                    }
                }

                // 古い名前形式も読み込む
                newPaginationParamBuilder.marginTop = singlePaginationData.optInt("mh", 30);
                if (newPaginationParamBuilder.marginTop < 0 || newPaginationParamBuilder.marginTop == 30) {
                    newPaginationParamBuilder.marginTop = singlePaginationData.optInt("mt", 30);
                    if (newPaginationParamBuilder.marginTop < 0) {
                        continue;
                    }
                    newPaginationParamBuilder.marginBottom = singlePaginationData.optInt("mb", 30);
                    if (newPaginationParamBuilder.marginBottom < 0) {
                        continue;
                    }
                } else {
                    newPaginationParamBuilder.marginBottom = newPaginationParamBuilder.marginTop;
                }

                // Same scheme for the side margins with default 10. The older key "mw" sets both
                // left and right, and otherwise "mo" and "mi" are read. So {"mo":5} gives left 5
                // and right 10.
                newPaginationParamBuilder.marginLeft = singlePaginationData.optInt("mw", 10);
                if (newPaginationParamBuilder.marginLeft < 0 || newPaginationParamBuilder.marginLeft == 10) {
                    newPaginationParamBuilder.marginLeft = singlePaginationData.optInt("mo", 10);
                    if (newPaginationParamBuilder.marginLeft < 0) {
                        continue;
                    }
                    newPaginationParamBuilder.marginRight = singlePaginationData.optInt("mi", 10);
                    if (newPaginationParamBuilder.marginRight < 0) {
                        continue;
                    }
                } else {
                    newPaginationParamBuilder.marginRight = newPaginationParamBuilder.marginLeft;
                }

                // "hts" fills startPage, and -1 is both the default and the value the writer
                // leaves out.
                newPaginationParamBuilder.startPage = singlePaginationData.optInt("hts", -1);

                PaginationParameter paginationParamKey;
                // Every builder field has been set by this point, and the built parameter is the
                // map key, so entries with equal parameters overwrite each other in retval.
                paginationParamKey = newPaginationParamBuilder.build();

                // The page-side array "pts" is required. Without it the element is dropped even
                // though its key was built.
                LogicalPageSide[] pageSides = parsePageSides(singlePaginationData.optJSONArray("pts"));
                if (pageSides != null) {
                    retval.put(paginationParamKey, pageSides);
                }
            }
        }
        return retval;
    }

    /**
     * JSON配列で表されたページ側の並びを {@link LogicalPageSide} の配列に変換する
     * @param jsonData 対象データ
     * @return 変換した配列（認識できない要素は null）。jsonData が null の場合は {@code null}
     */
    private static LogicalPageSide[] parsePageSides(final JSONArray jsonData) {
        // Keeps the array length and maps "f" to RECTO, "b" to VERSO and "s" to SPREAD. Any other
        // element becomes a null slot, so ["f","b","x"] gives [RECTO, VERSO, null].
        LogicalPageSide[] retval = null;
        if (jsonData != null) {
            int l = jsonData.length();
            retval = new LogicalPageSide[l];
            for (int i = 0; i < l; ++i) {
                String pageSideName = jsonData.optString(i);
                retval[i] = pageSideName.contentEquals("f") ? LogicalPageSide.RECTO : pageSideName.contentEquals("b") ? LogicalPageSide.VERSO
                    : pageSideName.contentEquals("s") ? LogicalPageSide.SPREAD : null;
            }
        }

        return retval;
    }

    /**
     * Reverse of parsePageSides with the same length and order. Null slots and unmapped sides are
     * written as JSON null, so they come back as null slots.
     */
    private static JSONArray pageSidesToJson(final LogicalPageSide[] pageSides) {
        JSONArray retval = new JSONArray();
        for (int i = 0; i < pageSides.length; ++i) {
            LogicalPageSide pagePosition = pageSides[i];
            Object putArgument;
            if (pagePosition != null) {
                switch (pagePosition) {
                    case RECTO:
                        putArgument = "f"; break;
                    case VERSO:
                        putArgument = "b"; break;
                    case SPREAD:
                        putArgument = "s"; break;
                    default:
                        putArgument = JSONObject.NULL; break;
                }
            } else {
                putArgument = JSONObject.NULL;
            }
            retval.put(putArgument);
        }
        return retval;
    }

    /**
     * Writes each pagination entry under the keys parsePaginationParameters reads. It always uses
     * the newer names (mt, mb, mo, mi, css-refl, css-prep), never the older mh, mw or css.
     */
    private static JSONArray paginationsToJson(Iterable<Map.Entry<PaginationParameter, LogicalPageSide[]>> paginations) throws JSONException {
        JSONArray retval = new JSONArray();
        for (Map.Entry<PaginationParameter, LogicalPageSide[]> entry : paginations) {
            PaginationParameter paramKey = entry.getKey();

            JSONObject paginationJson;
            // Entries whose singleSpread is true produce no object and are left out of the array.
            if (paramKey.singleSpread) {
                paginationJson = null;
            } else {
                LogicalPageSide[] pageSides = entry.getValue();

                paginationJson = new JSONObject();
                /*---- key(request) parameter ----*/
                paginationJson.put("w", paramKey.pageCount);
                paginationJson.put("h", paramKey.pageHeight);
                // Booleans, strings and numbers below are written only when they differ from the
                // reader's missing-key default, which keeps the text short without changing what
                // is restored.
                paginationJson.put("do", paramKey.singleSpread ? "port" : "land");
                if (paramKey.fontSizePercent != 100) {
                    paginationJson.put("fs", paramKey.fontSizePercent);
                }
                if (paramKey.fontFace != defaultFontFace) {
                    paginationJson.put("ff", fontFaceToName(paramKey.fontFace));
                }
                if (! paramKey.fontSet.equals("ja")) {
                    paginationJson.put("fset", paramKey.fontSet);
                }
                if (! paramKey.standardFontFamily.equals("sans-serif")) {
                    paginationJson.put("stdff", paramKey.standardFontFamily);
                }
                if (paramKey.layoutMode != defaultLayoutMode) {
                    String layoutModeName;
                    switch (paramKey.layoutMode) {
                        case REFLOWABLE:
                            layoutModeName = "reflow"; break;
                        case PREPAGINATED_ADJOINED:
                            layoutModeName = "prep-adj"; break;
                        case PREPAGINATED_SEPARATE:
                            layoutModeName = "prep-sep"; break;
                        default:
                            throw new Error();
                    }
                    paginationJson.put("lm", layoutModeName);
                }
                // Only non-default booleans are written: "dlss" only when true, and "md" and "hd"
                // only when false.
                if (paramKey.syntheticSpreadDisabled) {
                    paginationJson.put("dlss", paramKey.syntheticSpreadDisabled);
                }
                if (! paramKey.justify) {
                    paginationJson.put("md", paramKey.justify);
                }
                if (! paramKey.showTitle) {
                    paginationJson.put("hd", paramKey.showTitle);
                }
                if (paramKey.defaultPageSide != defaultPageSide) {
                    String lps;
                    switch (paramKey.defaultPageSide) {
                        case DEFAULT:
                            lps = "d"; break;
                        case LEFT:
                            lps = "l"; break;
                        case RIGHT:
                            lps = "r"; break;
                        case CENTER:
                            lps = "c"; break;
                        default:
                            throw new Error();
                    }
                    paginationJson.put("dps", lps);
                }
                // The page view type is written as "d" or "s" according to doublePage, and only
                // when it differs from the null default.
                if (paramKey.pageViewType != defaultOmfPageViewType) {
                    Object putArgument;
                    if (paramKey.pageViewType == null) {
                        putArgument = JSONObject.NULL;
                    } else {
                        putArgument = paramKey.pageViewType.doublePage ? "d" : "s";
                    }
                    paginationJson.put("omf", putArgument);
                }

                /*---- value(reference) parameter ----*/
                paginationJson.put("pts", CacheEncoder.pageSidesToJson(pageSides));
                if (! paramKey.userStyleSheetLocationReflowable.contentEquals("")) {
                    paginationJson.put("css-refl", paramKey.userStyleSheetLocationReflowable);
                }
                if (! paramKey.userStyleSheetLocationPrepaginated.contentEquals("")) {
                    paginationJson.put("css-prep", paramKey.userStyleSheetLocationPrepaginated);
                }
                // Margins equal to 30 (top and bottom) or 10 (left and right) are left out, and
                // the reader restores those same values when the keys are missing.
                if (paramKey.marginTop != 30) {
                    paginationJson.put("mt", paramKey.marginTop);
                }
                if (paramKey.marginBottom != 30) {
                    paginationJson.put("mb", paramKey.marginBottom);
                }
                if (paramKey.marginLeft != 10) {
                    paginationJson.put("mo", paramKey.marginLeft);
                }
                if (paramKey.marginRight != 10) {
                    paginationJson.put("mi", paramKey.marginRight);
                }

                if (paramKey.startPage != -1) {
                    paginationJson.put("hts", paramKey.startPage);
                }
            }

            if (paginationJson != null) {
                retval.put(paginationJson);
            }
        }
        return retval;
    }

    /**
     * Shared defaults for both directions: changing one changes what the writer omits and what the
     * reader assumes, so older stored text would then decode differently.
     */
    private static final SpreadLayoutSpec$PageSide defaultPageSide = SpreadLayoutSpec$PageSide.DEFAULT;

    private static final BookEPUB$OMFPageViewType defaultOmfPageViewType = null;
    private static final PaginationType defaultPaginationType = PaginationType.NONE;
    private static final RenderingParameter.RendererType defaultRendererType = RenderingParameter.RendererType.WEBVIEW;



    /**
     * Writes one object per rendering summary. The key fields go at the top level and the summary
     * goes under "info". Each field is stored under the key the reader passes to the same
     * constructor position: offset under "fs", css under "fset", language under "stdff", baseUrl
     * under "css" and version under "hts".
     */
    private JSONArray renderingsToJson(Iterable<Map.Entry<RenderingParameter, Renderer$RenderingSummary>> renderings) throws JSONException {
        JSONArray retval = new JSONArray();
        for (Map.Entry<RenderingParameter, Renderer$RenderingSummary> entry : renderings) {
            RenderingParameter paramData = entry.getKey();
            Renderer$RenderingSummary renderingSummaryData = entry.getValue();

            JSONObject renderCacheData;
            // A null converted path leaves this entry out of the array entirely, so it is not
            // restored later.
            String pathRef = convertUri(paramData.path);
            if (pathRef == null) {
                // 変換できない path のエントリは出力しない
                renderCacheData = null;
            } else {
                renderCacheData = new JSONObject();

                /*---- ビルド引数 ----*/
                if (paramData.rendererType != defaultRendererType) {
                    String rt;
                    switch (paramData.rendererType) {
                        case WEBVIEW:
                            rt = "webview"; break;
                        case PDF:
                            rt = "pdf"; break;
                        default:
                            throw new Error();
                    }
                    renderCacheData.put("rt", rt);
                }

                renderCacheData.put("path", pathRef);
                // The fallback path is written only when it is set and converts. Otherwise the
                // reader restores it as null.
                if (paramData.fallbackPath != null) {
                    String fallbackPath = convertUri(paramData.fallbackPath);
                    if (fallbackPath != null) {
                        renderCacheData.put("fbpath", fallbackPath);
                    }
                }

                // Width and height are always written, because the reader rejects an entry whose
                // size is missing or not positive.
                renderCacheData.put("w", paramData.width);
                renderCacheData.put("h", paramData.height);
                if (paramData.offset != 100) {
                    renderCacheData.put("fs", paramData.offset);
                }
                if (paramData.fontFace != defaultFontFace) {
                    renderCacheData.put("ff", fontFaceToName(paramData.fontFace));
                }
                if (! paramData.css.equals("ja")) {
                    renderCacheData.put("fset", paramData.css);
                }
                if (! paramData.language.equals("sans-serif")) {
                    renderCacheData.put("stdff", paramData.language);
                }

                // The summary's pagination type is stored as "pt". The reader turns it into the
                // key's paginated flag, and NONE is left out.
                if (renderingSummaryData.paginationType != defaultPaginationType) {
                    String pt;
                    switch (renderingSummaryData.paginationType) {
                        case NONE:
                            pt = "none"; break;
                        case TOP_TO_BOTTOM:
                            pt = "ttb"; break;
                        case RIGHT_TO_LEFT:
                            pt = "rtl"; break;
                        default:
                            throw new Error();
                    }
                    renderCacheData.put("pt", pt);
                }

                /*---- キャッシュデータ(Renderer$RenderingSummary) ----*/
                JSONObject rendererInfo = new JSONObject();

                // Only vertical text is marked, because the reader treats a missing "wm" as
                // horizontal.
                if (! renderingSummaryData.isHorizontalWritingMode) {
                    String wm = renderingSummaryData.isHorizontalWritingMode ? "horiz" : "vert-rl";
                    rendererInfo.put("wm", wm);
                }
                // 初期背景色
                if (renderingSummaryData.backgroundColor != -1) {
                    rendererInfo.put("bg", renderingSummaryData.backgroundColor);
                }
                // 描画領域の矩形
                {
                    // "dr" is always written, even as an empty object when all sides are 0,
                    // because the reader drops entries without it.
                    JSONObject rectJson = new JSONObject();
                    if (renderingSummaryData.contentRect.left != 0) {
                        rectJson.put("l", renderingSummaryData.contentRect.left);
                    }
                    if (renderingSummaryData.contentRect.top != 0) {
                        rectJson.put("t", renderingSummaryData.contentRect.top);
                    }
                    if (renderingSummaryData.contentRect.right != 0) {
                        rectJson.put("r", renderingSummaryData.contentRect.right);
                    }
                    if (renderingSummaryData.contentRect.bottom != 0) {
                        rectJson.put("b", renderingSummaryData.contentRect.bottom);
                    }
                    rendererInfo.put("dr", rectJson);
                }
                // viewport 設定
                if (renderingSummaryData.webviewContentViewportData != null) {
                    JSONObject vpJson = new JSONObject();
                    if (renderingSummaryData.webviewContentViewportData.width != -1) {
                        vpJson.put("w", renderingSummaryData.webviewContentViewportData.width);
                    }
                    if (renderingSummaryData.webviewContentViewportData.height != -1) {
                        vpJson.put("h", renderingSummaryData.webviewContentViewportData.height);
                    }
                    if (renderingSummaryData.webviewContentViewportData.initialScale != 0.0f) {
                        vpJson.put("initialScale", renderingSummaryData.webviewContentViewportData.initialScale);
                    }
                    if (renderingSummaryData.webviewContentViewportData.minimumScale != 0.0f) {
                        vpJson.put("mininumScale", renderingSummaryData.webviewContentViewportData.minimumScale);
                    }
                    if (renderingSummaryData.webviewContentViewportData.maximumScale != 0.0f) {
                        vpJson.put("maxinumScale", renderingSummaryData.webviewContentViewportData.maximumScale);
                    }
                    // User scaling is written only when it is false, because the reader defaults
                    // "userScalable" to true.
                    if (renderingSummaryData.webviewContentViewportData.userScalable != true) {
                        vpJson.put("userScalable", renderingSummaryData.webviewContentViewportData.userScalable);
                    }
                    if (renderingSummaryData.webviewContentViewportData.densityDpi != -1.0f) {
                        vpJson.put("densityDpi", renderingSummaryData.webviewContentViewportData.densityDpi);
                    }

                    rendererInfo.put("vp", vpJson);
                }
                // "info" is always present for an emitted entry, which the reader requires.
                renderCacheData.put("info", rendererInfo);

                if (! paramData.baseUrl.contentEquals("")) {
                    renderCacheData.put("css", paramData.baseUrl);
                }
                if (paramData.version != -1) {
                    renderCacheData.put("hts", paramData.version);
                }
            }

            if (renderCacheData != null) {
                retval.put(renderCacheData);
            }
        }
        return retval;
    }

    /**
     * A null result comes only from toExternal returning null. A malformed string makes URI.create
     * throw IllegalArgumentException to the caller, and unlike convertFallbackPath it is not
     * caught here.
     */
    private String convertUri(String uriPlain) {
        String retval = null;
        URI nfbrURI = null;
        URI u = URI.create(uriPlain);
        nfbrURI = uriConverter.toExternal(u);
        if (nfbrURI != null) {
            retval = nfbrURI.toString();
        }
        return retval;
    }



}
