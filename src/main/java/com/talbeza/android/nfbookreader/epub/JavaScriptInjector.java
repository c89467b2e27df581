package com.talbeza.android.nfbookreader.epub;

import android.content.res.AssetManager;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ContentMessage$ContentMessageListener;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.MessageFuture;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.google.common.io.CharStreams;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the helper scripts in the content once, and runs later scripts only after that setup
 * completes.
 */
class JavaScriptInjector {
    final AssetManager assets;
    final JavaScriptInjector$JavaScriptRunner runner;
    /**
     * Null until the first ensureInitialized call; after that the same future is returned, so the
     * helper scripts run only once.
     */
    private ListenableFuture<?> initFuture;
    HighlightChangeListener highlightChangeListener;
    UserEventListener userEventListener;
    ContentMessage$ContentMessageListener contentMessageListener;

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

    private String readAsset(String name) {
        try {
            // An unreadable asset surfaces as an unchecked exception.
            return CharStreams.toString(new JavaScriptInjector$1(this, name));
        }
        catch (IOException e) {
            throw new RuntimeException("unexpected", e);
        }
    }

    public final ListenableFuture<?> ensureInitialized() {
        if (initFuture == null) {
            // completes once bookmark.js has been run
            MessageFuture<Object> messageFuture = new MessageFuture<Object>();
            // Must be set before evaluate() below; evaluate calls back into this method, which
            // would otherwise recurse.
            initFuture = messageFuture;

            runner.runScript(readAsset("acs.js"), null);
            runner.runScript(readAsset("external.js"), null);
            runner.runScript(readAsset("epub_cfi.js"), null);
            runner.runScript(readAsset("acs_epub_cfi.js"), null);
            runner.runScript(readAsset("selection.js"), null);
            runner.runScript(readAsset("bookmark.js"), messageFuture.handler.obtainMessage());
            runner.runScript(readAsset("acs_message.js"), null);

            // This is queued behind initFuture, so it runs only after bookmark.js has reported
            // back.
            evaluate("_ACS.postReady()");
        }

        return this.initFuture;
    }

    /**
     * The script runs only after initialization completes, and its result is delivered on the
     * current looper.
     */
    final ListenableFuture<String> evaluate(String script) {
        return Futures.transform(this.ensureInitialized(), new JavaScriptInjector$2(this, script),
                LooperExecutor.current());
    }

    public final void setTouchEventsEnabled(boolean enabled) {
        StringBuilder script = new StringBuilder();
        script.append("_ACS.Selection.setUpTouchEventListeners({enabled:").append(enabled).append("})");
        this.evaluate(script.toString());
    }

    public final ListenableFuture<Rect> getPositionFromCfi(String cfi) {
        // Formatting the JSON object quotes and escapes the CFI for JavaScript. Locale.US keeps
        // the formatting locale-independent.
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
}
