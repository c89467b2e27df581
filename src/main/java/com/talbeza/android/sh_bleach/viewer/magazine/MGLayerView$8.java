/*
 * Maps a "log" action to action code 1 with the required "text" string. dispatchEvent consumes
 * such items and does nothing further with them.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$8 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 1;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("log");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        item.action = 1;
        item.str_params.add(params.getString("text"));
        return true;
    }
}
