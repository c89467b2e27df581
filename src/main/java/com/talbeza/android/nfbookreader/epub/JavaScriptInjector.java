/*
 * Drives the reader's content scripts. It loads helper scripts from the app's assets into the page
 * once, then sends calls into the _ACS script API through a JavaScriptInjector$JavaScriptRunner
 * and turns the string replies into futures of Rects, Points or bookmarks. Every call goes through
 * evaluate, which waits on the one-time initialization future before it runs its script. Replies
 * that announce highlight changes, and calls that arrive from the page through handleCallback, are
 * passed to the optional listeners held in fields.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.MessageFuture;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.talbeza.android.nflifebrowser.webkit.WebView$BookmarkData;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JavaScriptInjector {
    final AssetManager assets;
    final JavaScriptInjector$JavaScriptRunner runner;
    /**
     * Stays null until the first ensureInitialized; after that the same future is returned, so the
     * assets load only once per injector.
     */
    private ListenableFuture<?> initFuture;
    /**
     * These listeners may stay null; events meant for an unset listener are dropped.
     */
    HighlightChangeListener highlightChangeListener;
    UserEventListener userEventListener;
    ContentMessage.ContentMessageListener contentMessageListener;

    public JavaScriptInjector(AssetManager assets, JavaScriptInjector$JavaScriptRunner runner)
    {
        super();
        this.initFuture = null;
        this.highlightChangeListener = null;
        this.userEventListener = null;
        this.contentMessageListener = null;
        this.assets = assets;
        this.runner = runner;
    }

    /**
     * Reads the whole asset as text; a missing or unreadable asset becomes an unchecked exception.
     */
    private String readAsset(String name) {
        try {
            return new JavaScriptInjector$1(this, name).read();
        }
        catch (IOException e) {
            throw new RuntimeException("unexpected", e);
        }
    }

    /**
     * Loads the scripts on the first call and returns a future that completes when the reply for
     * bookmark.js arrives; later calls return the same future.
     */
    public final ListenableFuture<?> ensureInitialized() {
        if (initFuture == null) {
            // completes once bookmark.js has been run
            MessageFuture<Object> messageFuture = new MessageFuture<Object>();
            // The future is stored before any script runs because evaluate, called below, calls
            // back into this method; it must find the future already set, or it would start
            // loading again.
            initFuture = messageFuture;

            // Scripts are handed to the runner in this order, and only bookmark.js gets a reply
            // Message.
            runner.runScript(readAsset("acs.js"), null);
            runner.runScript(readAsset("external.js"), null);
            runner.runScript(readAsset("epub_cfi.js"), null);
            runner.runScript(readAsset("acs_epub_cfi.js"), null);
            runner.runScript(readAsset("selection.js"), null);
            runner.runScript(readAsset("bookmark.js"), messageFuture.handler.obtainMessage());
            runner.runScript(readAsset("acs_message.js"), null);

            // Because this goes through evaluate, it is sent only after initFuture completes.
            evaluate("_ACS.postReady()");
        }

        return this.initFuture;
    }

    /**
     * Sends the script only after initialization completes; through JavaScriptInjector$2, the
     * returned future holds the script's string reply. The executor comes from
     * LooperExecutor.current() at call time.
     */
    final ListenableFuture<String> evaluate(String script) {
        return Futures.transformAsync(this.ensureInitialized(), new JavaScriptInjector$2(this, script),
                LooperExecutor.current());
    }

    public final void setTouchEventsEnabled(boolean enabled) {
        StringBuilder script = new StringBuilder();
        // The boolean is written as a literal, for example
        // setUpTouchEventListeners({enabled:true}).
        script.append("_ACS.Selection.setUpTouchEventListeners({enabled:").append(enabled).append("})");
        this.evaluate(script.toString());
    }

    /**
     * Wrapping the CFI in a JSONObject makes its string form quote and escape the CFI inside the
     * script; the reply becomes a Rect, or null.
     */
    public final ListenableFuture<Rect> getPositionFromCfi(String cfi) {
        JSONObject argument = new JSONObject();
        try {
            argument.put("epubcfi", cfi);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return Futures.transform(
                this.evaluate(String.format(Locale.US, "_ACS.Selection.getPositionFromCFI(%s)", argument)),
                new JavaScriptInjector$8(this), LooperExecutor.current());
    }

    /** Formats a script call with one JSON argument; Locale.US keeps the formatting locale-independent. */
    private static String call(String function, JSONObject argument) {
        return String.format(Locale.US, "%s(%s)", function, argument);
    }

    /**
     * Builds an object from alternating keys and values. Keys must be Strings and the count must
     * be even, since an odd count fails on the last key. For example, object("x", 3, "y", 5) gives
     * {"x":3,"y":5}.
     */
    private static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return object;
    }

    /** The EPUB CFI bookmark of the text inside the bounds; vertical for vertical writing. */
    public final ListenableFuture<WebView$BookmarkData> getEPUBCFIBookmark(Rect bounds, boolean vertical) {
        // JavaScriptInjector$6 turns the reply's nodeIndex and offset into the bookmark.
        return Futures.transform(this.evaluate(call("_ACS.Selection.getEPUBCFIBookmark", object(
                "left", bounds.left, "top", bounds.top, "right", bounds.right, "bottom", bounds.bottom,
                "vertical", vertical))), new JavaScriptInjector$6(this), LooperExecutor.current());
    }

    /** The position of the CFI bookmark at the point. */
    public final ListenableFuture<Point> getCfiAtPoint(int x, int y) {
        // For (3, 5) the script is _ACS.Selection.getCFIAtPoint({"x":3,"y":5}), with key order set
        // by JSONObject; the reply's left and top become the Point.
        return Futures.transform(this.evaluate(call("_ACS.Selection.getCFIAtPoint", object("x", x, "y", y))),
                new JavaScriptInjector$7(this), LooperExecutor.current());
    }

    /** The area of the element with the id, or null. */
    public final ListenableFuture<Rect> getElementRect(String id) {
        return Futures.transform(this.evaluate(call("_ACS.Selection.getElementRect", object("id", id))),
                new JavaScriptInjector$8(this), LooperExecutor.current());
    }

    /** Highlights the current selection; the highlight comes back to highlightChangeListener. */
    public final void addHighlightFromCurrentSelection(String id, int argb, String range) {
        // argb is passed as a plain JSON number under "color".
        Futures.addCallback(this.evaluate(call("_ACS.Selection.addHighlightFromSelection",
                object("id", id, "color", argb, "range", range))), new JavaScriptInjector$3(this), LooperExecutor.current());
    }

    /** Removes a highlight; the removed highlight comes back to highlightChangeListener. */
    public final void clearHighlight(String id) {
        Futures.addCallback(this.evaluate(call("_ACS.Selection.removeHighlight", object("id", id))),
                new JavaScriptInjector$4(this), LooperExecutor.current());
    }

    /** Shows the highlights (JSON objects) in the content. */
    public final void addHighlight(JSONArray highlights) {
        // The array's JSON text is inserted as the call's argument; JavaScriptInjector$5 discards
        // the reply.
        Futures.addCallback(this.evaluate(String.format(Locale.US, "_ACS.Selection.addHighlights(%s)", highlights)),
                new JavaScriptInjector$5(this), LooperExecutor.current());
    }

    /** Shows an extra highlight at its CFI. */
    public final void addExtraHighlightFromEPUBCFI(ExtraHighlight highlight) {
        Futures.addCallback(this.evaluate(call("_ACS.Selection.addExtraHighlightFromCFI", object("epubcfi", highlight.cfi))),
                new JavaScriptInjector$5(this), LooperExecutor.current());
    }

    /** Passes a message to the content's scripts. */
    public final void postContentMessage(ContentMessage message) {
        Futures.addCallback(this.evaluate(call("_ACS.Message.post", object("text", message.text))),
                new JavaScriptInjector$5(this), LooperExecutor.current());
    }

    /**
     * Handles a call from the content's scripts, a JSON object whose "type" says what it is:
     * "message" (with "text") goes to contentMessageListener, "highlightChanged" and
     * "highlightRemoved" (with "highlight") to highlightChangeListener. Unknown or malformed
     * calls are logged and dropped.
     */
    public final void handleCallback(String json) {
        try {
            JSONObject callback = new JSONObject(json);
            // A missing "type" throws JSONException, which ends in the malformed-callback warning
            // below.
            String type = callback.getString("type");
            if (type.equals("message")) {
                if (contentMessageListener != null) {
                    contentMessageListener.onMessage(new ContentMessage(callback.getString("text")));
                }
            } else if (type.equals("highlightChanged")) {
                if (highlightChangeListener != null) {
                    // The listener takes the highlight as JSON text, so the parsed object is
                    // turned back into a string.
                    highlightChangeListener.onHighlightChanged(callback.getJSONObject("highlight").toString());
                }
            } else if (type.equals("highlightRemoved")) {
                if (highlightChangeListener != null) {
                    highlightChangeListener.onHighlightRemoved(callback.getJSONObject("highlight").toString());
                }
            } else {
                Log.warn("unknown script callback: " + type);
            }
        } catch (JSONException e) {
            Log.warn("malformed script callback", e);
        }
    }
}
