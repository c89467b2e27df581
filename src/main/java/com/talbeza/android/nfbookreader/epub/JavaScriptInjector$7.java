/*
 * Turns a script's JSON reply into a Point, built from integer "left" and "top", for
 * getCfiAtPoint. Null input, bad JSON or a missing key gives null.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Point;

import com.google.common.base.Function;

import org.json.JSONException;
import org.json.JSONObject;

class JavaScriptInjector$7 implements Function {
    final JavaScriptInjector injector;

    JavaScriptInjector$7(JavaScriptInjector injector)
    {
        super();
        this.injector = injector;
    }

    private static Point parsePoint(String json) {
        Point point = null;
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                // For example, {"left":10,"top":20} gives Point(10, 20); any other keys are
                // ignored.
                point = new Point(object.getInt("left"), object.getInt("top"));
            }
            catch (JSONException e) {
                point = null;
            }
        }

        return point;
    }

    @Override
    public final Object apply(Object input) {
        return parsePoint((String) input);
    }
}
