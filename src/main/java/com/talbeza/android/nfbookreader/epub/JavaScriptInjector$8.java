/*
 * Turns a script's JSON reply into a Rect from integer "left", "top", "right" and "bottom", for
 * getPositionFromCfi and getElementRect. Null input, bad JSON or any missing key gives null.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Rect;

import com.google.common.base.Function;

import org.json.JSONException;
import org.json.JSONObject;

class JavaScriptInjector$8 implements Function {
    final JavaScriptInjector injector;

    JavaScriptInjector$8(JavaScriptInjector injector)
    {
        super();
        this.injector = injector;
    }

    private static Rect parseRect(String json) {
        Rect rect = null;
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                // For example, {"left":0,"top":5,"right":100,"bottom":40} gives Rect(0, 5, 100,
                // 40); the values are not reordered.
                rect = new Rect(object.getInt("left"), object.getInt("top"), object.getInt("right"), object.getInt("bottom"));
            }
            catch (JSONException e) {
                rect = null;
            }
        }

        return rect;
    }

    @Override
    public final Object apply(Object input) {
        return parseRect((String) input);
    }
}
