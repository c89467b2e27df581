/*
 * Maps a "contentto" action to action code 13. It stores "content_id" first, then at most one
 * target: a "move_page" number, a "move_index" string, or -1 when neither key is given. Items
 * without "content_id" are rejected.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$13 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 13;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("contentto");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        boolean parsed = false;
        item.action = 13;
        if (params.has("content_id")) {
            item.str_params.add(params.getString("content_id"));
            // A move_page that is not an int falls back to -1 instead of failing, so the int slot
            // is filled in this branch.
            if (params.has("move_page")) {
                try {
                    item.int_params.add(Integer.valueOf(params.getInt("move_page")));
                }
                catch (JSONException ex) {
                    item.int_params.add(Integer.valueOf(-1));
                }
            }
            else if (params.has("move_index")) {
                try {
                    item.str_params.add(params.getString("move_index"));
                }
                catch (JSONException ex) {
                    item.str_params.add(null);
                }
            }
            else {
                item.int_params.add(Integer.valueOf(-1));
            }

            parsed = true;
        }

        return parsed;
    }
}
