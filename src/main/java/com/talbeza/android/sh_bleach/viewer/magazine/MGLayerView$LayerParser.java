/*
 * Per-action parser: matches selects a parser by action name, and parse fills an item and returns
 * false to reject it.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

interface MGLayerView$LayerParser {
    int actionType();

    boolean matches(String action);

    boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException;
}
