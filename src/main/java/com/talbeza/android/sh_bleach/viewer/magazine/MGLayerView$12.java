/*
 * Maps a "tweet" action to action code 12 with the required "message" string. A missing "message"
 * throws JSONException, which aborts the whole page parse rather than dropping only this item.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$12 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 12;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("tweet");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        item.action = 12;
        item.str_params.add(params.getString("message"));
        return true;
    }
}
