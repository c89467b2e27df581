/*
 * Maps a "mapto" action to action code 10, with the integer "id" as its one int parameter. Without
 * "id" it returns false, so parseLayerItems drops the item. A non-numeric id throws JSONException
 * instead.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$10 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 10;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("mapto");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        boolean parsed = false;
        item.action = 10;
        if (params.has("id")) {
            item.int_params.add(Integer.valueOf(params.getInt("id")));
            parsed = true;
        }

        return parsed;
    }
}
