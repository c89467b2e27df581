/*
 * Maps a "storeto" action to action code 14 and always returns true. It fills exactly two string
 * slots, "detail" then "search", and writes null for an absent key, so dispatchEvent can read
 * indices 0 and 1 without size checks.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$14 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 14;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("storeto");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        item.action = 14;
        if (params.has("detail")) {
            item.str_params.add(params.getString("detail"));
        }
        else {
            item.str_params.add(null);
        }

        if (params.has("search")) {
            item.str_params.add(params.getString("search"));
        }
        else {
            item.str_params.add(null);
        }

        return true;
    }
}
