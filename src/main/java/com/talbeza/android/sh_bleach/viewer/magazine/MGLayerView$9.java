/*
 * Maps a "webto" action to action code 9. The URL becomes its string parameter, and a display-mode
 * int is added: "internal" gives 0, "inline" gives 2 and any other type gives 1. The item is
 * rejected when the URL is missing or empty, or when there is no "type" key.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$9 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 9;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("webto");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        String type;
        boolean parsed = true;
        item.action = 9;
        if (params.has("url") && params.getString("url").length() != 0) {
            item.str_params.add(params.getString("url"));
            if (params.has("type")) {
                type = params.getString("type");
                if (type.equals("internal")) {
                    item.int_params.add(Integer.valueOf(0));
                }
                else if (type.equals("inline")) {
                    item.int_params.add(Integer.valueOf(2));
                }
                else {
                    item.int_params.add(Integer.valueOf(1));
                }
            }
            else {
                // The URL is already in str_params at this point, but the false result makes
                // parseLayerItems drop the whole item.
                parsed = false;
            }
        }
        else {
            parsed = false;
        }

        return parsed;
    }
}
