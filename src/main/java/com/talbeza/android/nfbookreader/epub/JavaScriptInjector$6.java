/*
 * Turns a script's JSON reply into WebView$BookmarkData for getEPUBCFIBookmark, reading integer
 * "nodeIndex" and "offset" and passing null as the third argument. Null input, bad JSON or a
 * missing key gives null rather than an exception.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nflifebrowser.webkit.WebView$BookmarkData;
import com.google.common.base.Function;

import org.json.JSONException;
import org.json.JSONObject;

class JavaScriptInjector$6 implements Function {
    final JavaScriptInjector injector;

    JavaScriptInjector$6(JavaScriptInjector injector)
    {
        super();
        this.injector = injector;
    }

    private static WebView$BookmarkData parseBookmark(String json) {
        WebView$BookmarkData bookmark = null;
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                // For example, {"nodeIndex":12,"offset":3} becomes BookmarkData(12, 3, null).
                bookmark = new WebView$BookmarkData(object.getInt("nodeIndex"), object.getInt("offset"), null);
            }
            catch (JSONException e) {
                bookmark = null;
            }
        }

        return bookmark;
    }

    @Override
    public final Object apply(Object input) {
        return parseBookmark((String) input);
    }
}
