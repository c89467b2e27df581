/*
 * Maps a "telto" action to action code 11, with "tel_url" as its one string parameter. Without
 * "tel_url" it returns false and the item is dropped. dispatchEvent later checks that string for a
 * "+" before passing it on.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$11 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 11;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("telto");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        boolean parsed = false;
        item.action = 11;
        if (params.has("tel_url")) {
            item.str_params.add(params.getString("tel_url"));
            parsed = true;
        }

        return parsed;
    }
}
