/*
 * Maps a "text" action to action code 2, with the required "file" value as its one string
 * parameter. A missing "file" throws JSONException and aborts the whole page parse.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$1 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 2;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("text");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        item.action = 2;
        String file = params.getString("file");
        item.str_params.add(file);
        return true;
    }
}
