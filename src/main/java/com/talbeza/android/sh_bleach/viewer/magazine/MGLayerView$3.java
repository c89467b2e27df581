/*
 * Maps a "move_page" action to action code 3 and keeps the required "page" number one-based.
 * dispatchEvent subtracts 1 before scheduling the page change, so "page": 5 becomes index 4.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$3 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 3;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("move_page");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        item.action = 3;
        item.int_params.add(Integer.valueOf(params.getInt("page")));
        return true;
    }
}
