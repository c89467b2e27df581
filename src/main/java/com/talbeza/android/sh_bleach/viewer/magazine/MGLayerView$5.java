/*
 * Maps an "inline_video" action by running the video parser on the same item. It then overwrites
 * the action code with 4, because that parser always sets 5. The result flag comes unchanged from
 * the video parser.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$5 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 4;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("inline_video");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        boolean parsed = MGLayerView.videoParser.parse(params, eventPage, item);
        item.action = 4;
        return parsed;
    }
}
