/*
 * Stand-in for WebView of the NetFront browser engine (com.talbeza.android.nflifebrowser.webkit),
 * a browser engine of another product that cannot be had. It keeps only the members the EPUB engine
 * (com.talbeza.android.nfbookreader.epub) uses, over android.webkit.WebView: the platform view is
 * this layout's only child. What the engine answered synchronously about the loaded document
 * (writing direction, background, viewport, text, size) is read by script when a page has loaded,
 * before the client is told; the questions about a point are answered by script into the given
 * Message. The engine's own features (pagination, JPEG/file scrambling, font sets, match
 * rectangles) are not there: their settings are kept and the page is shown as the platform shows it.
 */
package com.talbeza.android.nflifebrowser.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebView extends FrameLayout {
    /** Font set chosen for every view; the platform has no font sets. */
    private static volatile String currentFontSet;

    private final android.webkit.WebView view;
    private final WebSettings settings;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private WebView$SelectionHandlesCallback selectionHandlesCallback;
    private WebView$FileScrambleListener fileScrambleListener;
    private int jpegScrambleKey;
    private boolean enableSlop = true;
    private int selectionHighlightColor;

    private boolean findIsUp;
    private int matchCount;
    private int matchIndex;

    private boolean selectMode;
    private Pair<Rect, Rect> selectionHandles;

    private boolean horizontalDocument = true;
    private int contentBackgroundColor = Color.WHITE;
    private WebView$ViewportData viewportData = new WebView$ViewportData(-1, -1, 0, 0, 0, true, -1);
    private String documentText = "";
    private Rect documentRect = new Rect();

    /** Reads what the engine knew about a loaded document, after adding the user style sheet. */
    private static final String DOCUMENT_INFO_SCRIPT = "(function(css, font){"
            + "var d=document, e=d.documentElement;"
            + "if(css){var l=d.createElement('link');l.rel='stylesheet';l.href=css;(d.head||e).appendChild(l);}"
            + "if(font){var s=d.createElement('style');s.textContent='body, body *{font-family:'+font+' !important}';(d.head||e).appendChild(s);}"
            + "var st=getComputedStyle(d.body||e), wm=(st.writingMode||st.webkitWritingMode||'horizontal-tb');"
            + "var m=d.querySelector('meta[name=viewport]');"
            + "return JSON.stringify({h:wm.indexOf('vertical')!==0, bg:st.backgroundColor,"
            + " vp:m?m.getAttribute('content'):null, text:d.body?d.body.innerText:'',"
            + " w:e.scrollWidth, ht:e.scrollHeight});"
            + "})(%s, %s)";

    public WebView(Context context) {
        super(context);
        view = new android.webkit.WebView(context);
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(view.getSettings());
        view.setWebViewClient(new PlatformClient());
        view.setWebChromeClient(new PlatformChromeClient());
        view.setFindListener(new android.webkit.WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                matchIndex = activeMatchOrdinal;
                matchCount = numberOfMatches;
            }
        });
    }

    /** Forwards the platform's page events to this view's client. */
    private final class PlatformClient extends android.webkit.WebViewClient {
        @Override
        public void onPageFinished(android.webkit.WebView v, final String url) {
            readDocumentInfo(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
            return webViewClient != null && webViewClient.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public void onReceivedError(android.webkit.WebView v, int errorCode, String description, String failingUrl) {
            if (webViewClient != null) {
                webViewClient.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView v, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(v, request, error);
            if (webViewClient != null) {
                webViewClient.onReceivedLoadError(WebView.this, request.getUrl().toString(),
                        String.valueOf(error.getDescription()));
            }
        }
    }

    /** Forwards the platform's script dialogs and media events to this view's chrome client. */
    private final class PlatformChromeClient extends android.webkit.WebChromeClient {
        @Override
        public boolean onJsAlert(android.webkit.WebView v, String url, String message, android.webkit.JsResult result) {
            if (webChromeClient != null && webChromeClient.onJsAlert(WebView.this, url, message, new JsResult(result))) {
                return true;
            }
            // No dialog is shown by this stand-in: the alert is confirmed at once.
            result.confirm();
            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return webChromeClient != null ? webChromeClient.getDefaultVideoPoster() : null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return webChromeClient != null ? webChromeClient.getVideoLoadingProgressView() : null;
        }

        @Override
        public void onShowCustomView(View customView, final CustomViewCallback callback) {
            if (webChromeClient != null) {
                webChromeClient.onShowCustomView(customView, new WebChromeClient$CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }
        }

        @Override
        public void onHideCustomView() {
            if (webChromeClient != null) {
                webChromeClient.onHideCustomView();
            }
        }
    }

    private void readDocumentInfo(final String url) {
        String font = settings.forceInitialFontFamily ? settings.standardFontFamily : null;
        String script = String.format(DOCUMENT_INFO_SCRIPT, JSONObject.quote(settings.userStyleSheetLocation),
                font == null ? "null" : JSONObject.quote(font));
        evaluate(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                applyDocumentInfo(value);
                if (webViewClient != null) {
                    webViewClient.onPageFinished(WebView.this, url);
                }
            }
        });
    }

    private void applyDocumentInfo(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject info = new JSONObject(json);
            horizontalDocument = info.optBoolean("h", true);
            contentBackgroundColor = parseCssColor(info.optString("bg", ""));
            documentText = info.optString("text", "");
            documentRect = new Rect(0, 0, info.optInt("w", 0), info.optInt("ht", 0));
            viewportData = parseViewport(info.isNull("vp") ? null : info.optString("vp", null));
        } catch (JSONException e) {
            // The document keeps the values of the previous one.
        }
    }

    /** "rgb(r, g, b)" or "rgba(r, g, b, a)"; a transparent or unknown colour gives white. */
    private static int parseCssColor(String css) {
        int open = css.indexOf('(');
        int close = css.indexOf(')');
        if (open < 0 || close < open) {
            return Color.WHITE;
        }
        String[] parts = css.substring(open + 1, close).split(",");
        try {
            int r = Integer.parseInt(parts[0].trim());
            int g = Integer.parseInt(parts[1].trim());
            int b = Integer.parseInt(parts[2].trim());
            int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return a == 0 ? Color.WHITE : Color.argb(a, r, g, b);
        } catch (RuntimeException e) {
            return Color.WHITE;
        }
    }

    private static WebView$ViewportData parseViewport(String content) {
        int width = -1;
        int height = -1;
        int initialScale = 0;
        int minimumScale = 0;
        int maximumScale = 0;
        boolean userScalable = true;
        int densityDpi = -1;
        if (content != null) {
            for (String entry : content.split("[,;]")) {
                int eq = entry.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = entry.substring(0, eq).trim();
                String value = entry.substring(eq + 1).trim();
                try {
                    if (key.equals("width")) {
                        width = (int) Double.parseDouble(value);
                    } else if (key.equals("height")) {
                        height = (int) Double.parseDouble(value);
                    } else if (key.equals("initial-scale")) {
                        initialScale = (int) Double.parseDouble(value);
                    } else if (key.equals("minimum-scale")) {
                        minimumScale = (int) Double.parseDouble(value);
                    } else if (key.equals("maximum-scale")) {
                        maximumScale = (int) Double.parseDouble(value);
                    } else if (key.equals("user-scalable")) {
                        userScalable = !(value.equals("no") || value.equals("0"));
                    } else if (key.equals("target-densitydpi")) {
                        densityDpi = (int) Double.parseDouble(value);
                    }
                } catch (NumberFormatException e) {
                    // A value that is not a number is left out.
                }
            }
        }
        return new WebView$ViewportData(width, height, initialScale, minimumScale, maximumScale, userScalable, densityDpi);
    }

    /** Runs a script; the callback gets its result as a string, or null. */
    private void evaluate(String script, final ValueCallback<String> callback) {
        view.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onReceiveValue(decodeResult(value));
                }
            }
        });
    }

    /** The platform gives a script's result as JSON: a string is unquoted, null stays null. */
    static String decodeResult(String json) {
        if (json == null || json.equals("null") || json.equals("undefined")) {
            return null;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            return value instanceof String ? (String) value : json;
        } catch (JSONException e) {
            return json;
        }
    }

    /** Runs a script whose JSON result is turned into the message's object before it is sent. */
    private void request(String script, final Message message, final ResultConverter converter) {
        evaluate(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Object result = null;
                if (value != null) {
                    try {
                        result = converter.convert(value);
                    } catch (JSONException e) {
                        result = null;
                    }
                }
                message.obj = result;
                message.sendToTarget();
            }
        });
    }

    private interface ResultConverter {
        Object convert(String value) throws JSONException;
    }

    private static final ResultConverter AS_STRING = new ResultConverter() {
        @Override
        public Object convert(String value) {
            return value;
        }
    };

    private static final ResultConverter AS_RECT = new ResultConverter() {
        @Override
        public Object convert(String value) throws JSONException {
            return toRect(new JSONArray(value));
        }
    };

    private static Rect toRect(JSONArray a) throws JSONException {
        return new Rect(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3));
    }

    /** Script text setting e to the element at a point of the view (or its closest match of the selector). */
    private String elementAt(int x, int y, String selector) {
        float scale = getScale();
        return String.format(java.util.Locale.US,
                "var e=document.elementFromPoint(%f,%f);e=e&&e.closest?e.closest('%s'):null;",
                x / scale, y / scale, selector);
    }

    private static final String RECT_OF = "function r(b){return [Math.round(b.left+scrollX),Math.round(b.top+scrollY),"
            + "Math.round(b.right+scrollX),Math.round(b.bottom+scrollY)];}";

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public String getTitle() {
        return view.getTitle();
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
    }

    @SuppressWarnings("deprecation")
    public void setPictureListener(final WebView$PictureListener listener) {
        view.setPictureListener(listener == null ? null : new android.webkit.WebView.PictureListener() {
            @Override
            public void onNewPicture(android.webkit.WebView v, Picture picture) {
                listener.onNewPicture(WebView.this, picture);
            }
        });
    }

    public void setSelectionHandlesCallback(WebView$SelectionHandlesCallback callback) {
        selectionHandlesCallback = callback;
    }

    public void setSelectionHighlightColor(int color) {
        selectionHighlightColor = color;
    }

    public void setJpegScrambleKey(int key) {
        jpegScrambleKey = key;
    }

    public void setFileScrambleListener(WebView$FileScrambleListener listener) {
        fileScrambleListener = listener;
    }

    public void setCurrentFontSet(String fontSet) {
        currentFontSet = fontSet;
    }

    /** Whether drags must pass the touch slop before they scroll. */
    public void setEnableSlop(boolean enable) {
        enableSlop = enable;
    }

    /** Margin, in pixels, around the point where dispatched touches are placed. */
    public int getNavSlop() {
        return enableSlop ? ViewConfiguration.get(getContext()).getScaledTouchSlop() : 0;
    }

    /** Runs a script in the page; its result (a string or null) is sent in the message, if any. */
    @SuppressLint("SetJavaScriptEnabled")
    public void runJavaScript(String script, final Message message) {
        evaluate(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (message != null) {
                    message.obj = value;
                    message.sendToTarget();
                }
            }
        });
    }

    /** Sends the message after the messages the view has already queued. */
    public void sendAfterPendingInternalMessages(Message message) {
        message.sendToTarget();
    }

    @SuppressWarnings("deprecation")
    public float getScale() {
        return view.getScale();
    }

    /** The document's area in document coordinates, as read when the page loaded. */
    public Rect getDocumentRect() {
        return new Rect(documentRect);
    }

    public boolean isHorizontalDocument() {
        return horizontalDocument;
    }

    public int getContentBackgroundColor() {
        return contentBackgroundColor;
    }

    public WebView$ViewportData getViewportData() {
        return viewportData;
    }

    /** The text of the document, as read when the page loaded. */
    public String getAllText(Rect rect) {
        return documentText;
    }

    @Override
    public void scrollTo(int x, int y) {
        view.scrollTo(x, y);
    }

    /** Stops a fling in progress. */
    public void abortAnimation() {
        view.flingScroll(0, 0);
    }

    @Override
    public void setScrollBarStyle(int style) {
        super.setScrollBarStyle(style);
        view.setScrollBarStyle(style);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        view.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        view.setVerticalScrollBarEnabled(enabled);
    }

    /** Draws the visible part of the page at the given scale. */
    public void drawPageWithExtras(Canvas canvas, float scale, boolean drawBackground, WebView$ExtrasType extras) {
        int save = canvas.save();
        canvas.scale(scale, scale);
        if (drawBackground) {
            canvas.drawColor(contentBackgroundColor);
        }
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        canvas.restoreToCount(save);
    }

    // Find.

    public void setFindIsUp(boolean up) {
        findIsUp = up;
        if (!up) {
            view.clearMatches();
            matchCount = 0;
            matchIndex = 0;
        }
    }

    /** Highlights the matches of the text and gives their number. The options are not used. */
    @SuppressWarnings("deprecation")
    public int findAll(String find, String options) {
        matchIndex = 0;
        matchCount = view.findAll(find);
        return matchCount;
    }

    public int findIndex() {
        return matchIndex;
    }

    public void findNext(boolean forward) {
        view.findNext(forward);
        if (matchCount > 0) {
            matchIndex = (matchIndex + (forward ? 1 : matchCount - 1)) % matchCount;
        }
    }

    /** The platform does not tell where its matches are: an empty rectangle. */
    public Rect getMatchRect(int index) {
        return new Rect();
    }

    // Selection, made by script in the page.

    /** Selects the word at a point of the view; false when the view is not ready for it. */
    public boolean wordSelection(int x, int y) {
        selectMode = true;
        if (webChromeClient != null) {
            webChromeClient.onSelectionStart(this);
        }
        evaluate("(function(){var p=document.caretRangeFromPoint?document.caretRangeFromPoint("
                + String.format(java.util.Locale.US, "%f,%f", x / getScale(), y / getScale()) + "):null;"
                + "if(!p)return false;var s=getSelection();s.removeAllRanges();s.addRange(p);"
                + "s.modify('move','backward','word');s.modify('extend','forward','word');"
                + "return s.toString().length>0;})()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (!"true".equals(value)) {
                            selectionDone();
                        } else {
                            sendSelectionRange();
                        }
                    }
                });
        return true;
    }

    public boolean isInSelectMode() {
        return selectMode;
    }

    public boolean selectDialogIsUp() {
        return selectMode;
    }

    /** Reads the selection's first and last rectangles, in view pixels. */
    public void sendSelectionRange() {
        evaluate("(function(){" + RECT_OF + "var s=getSelection();if(!s.rangeCount)return null;"
                + "var c=s.getRangeAt(0).getClientRects();if(!c.length)return null;"
                + "return JSON.stringify([r(c[0]),r(c[c.length-1])]);})()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Pair<Rect, Rect> handles = null;
                        if (value != null) {
                            try {
                                JSONArray a = new JSONArray(value);
                                handles = new Pair<>(toRect(a.getJSONArray(0)), toRect(a.getJSONArray(1)));
                            } catch (JSONException e) {
                                handles = null;
                            }
                        }
                        selectionHandles = handles;
                        if (handles != null && selectionHandlesCallback != null) {
                            selectionHandlesCallback.onHandlePositionChanged(handles.first, handles.second);
                        }
                        if (webChromeClient != null && selectMode) {
                            webChromeClient.onSelectionMove(WebView.this);
                        }
                    }
                });
    }

    /** Null while nothing is selected. */
    public Pair<Rect, Rect> getSelectionHandlePositions() {
        return selectMode ? selectionHandles : null;
    }

    public void selectionDone() {
        boolean wasSelecting = selectMode;
        selectMode = false;
        selectionHandles = null;
        evaluate("getSelection().removeAllRanges()", null);
        if (wasSelecting && webChromeClient != null) {
            webChromeClient.onSelectionDone(this);
        }
    }

    // Questions about a point of the view, answered into a message.

    /**
     * The document position (a Point) of a bookmark: the offset-th character of the nodeIndex-th
     * text node in document order, as requestBookmarkData gives them; null when there is none.
     */
    public void requestBookmarkPoint(int nodeIndex, int offset, Message message) {
        request(String.format(java.util.Locale.US, "(function(){var w=document.createTreeWalker(document.body,"
                + "NodeFilter.SHOW_TEXT),n=w.nextNode();for(var i=0;n&&i<%d;i++)n=w.nextNode();if(!n)return null;"
                + "var r=document.createRange(),o=Math.min(%d,n.length);r.setStart(n,o);r.setEnd(n,o);"
                + "var b=r.getBoundingClientRect();"
                + "return JSON.stringify([Math.round(b.left+scrollX),Math.round(b.top+scrollY)]);})()",
                nodeIndex, offset), message, new ResultConverter() {
                    @Override
                    public Object convert(String value) throws JSONException {
                        JSONArray a = new JSONArray(value);
                        return new Point(a.getInt(0), a.getInt(1));
                    }
                });
    }

    /** The first text at the top-left of the bounds (document coordinates), as BookmarkData. */
    public void requestBookmarkData(Rect bounds, Message message) {
        request(String.format(java.util.Locale.US, "(function(){var p=document.caretRangeFromPoint(%d-scrollX,%d-scrollY);"
                + "if(!p)return null;var w=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT),i=0,n;"
                + "while((n=w.nextNode())&&n!==p.startContainer)i++;"
                + "return JSON.stringify({nodeIndex:i,offset:p.startOffset,"
                + "caption:(p.startContainer.textContent||'').substr(p.startOffset,100)});})()",
                bounds.left, bounds.top), message, new ResultConverter() {
                    @Override
                    public Object convert(String value) throws JSONException {
                        JSONObject o = new JSONObject(value);
                        return new WebView$BookmarkData(o.getInt("nodeIndex"), o.getInt("offset"), o.optString("caption", null));
                    }
                });
    }

    /** The href of the link at the point, as a String. */
    public void requestAnchorHref(int x, int y, Message message) {
        request("(function(){" + elementAt(x, y, "a") + "return e?e.getAttribute('href'):null;})()", message, AS_STRING);
    }

    /** The rectangles of the link at the point (document coordinates), as a Rect[]. */
    public void requestAnchorRects(int x, int y, Message message) {
        request("(function(){" + RECT_OF + elementAt(x, y, "a") + "if(!e)return null;"
                + "var c=e.getClientRects(),o=[];for(var i=0;i<c.length;i++)o.push(r(c[i]));"
                + "return JSON.stringify(o);})()", message, new ResultConverter() {
                    @Override
                    public Object convert(String value) throws JSONException {
                        JSONArray a = new JSONArray(value);
                        Rect[] rects = new Rect[a.length()];
                        for (int i = 0; i < rects.length; i++) {
                            rects[i] = toRect(a.getJSONArray(i));
                        }
                        return rects;
                    }
                });
    }

    /** The source of the image at the point, as a String. */
    public void requestImageSource(int x, int y, Message message) {
        request("(function(){" + elementAt(x, y, "img,image") + "if(!e)return null;"
                + "return e.getAttribute('src')||e.getAttribute('href')||e.getAttribute('xlink:href');})()",
                message, AS_STRING);
    }

    /** The class attribute of the span at the point, as a String. */
    public void requestClassAttrOfSpan(int x, int y, Message message) {
        request("(function(){" + elementAt(x, y, "span") + "return e?e.getAttribute('class'):null;})()", message, AS_STRING);
    }

    /** The area of the element with the id (document coordinates), as a Rect; null when there is none. */
    public void getFragmentPosition(String fragmentId, Message message) {
        request("(function(){" + RECT_OF + "var e=document.getElementById(" + JSONObject.quote(fragmentId) + ");"
                + "return e?JSON.stringify(r(e.getBoundingClientRect())):null;})()", message, AS_RECT);
    }

    /** Pauses the audio and video of the page. */
    public void pauseAudio() {
        evaluate("Array.prototype.forEach.call(document.querySelectorAll('audio,video'),function(e){e.pause();})", null);
    }
}
