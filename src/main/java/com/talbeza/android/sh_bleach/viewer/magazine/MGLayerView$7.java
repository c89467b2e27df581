/*
 * Maps a "bgm" action by running the sound parser and then replacing its action code 6 with 7. bgm
 * items therefore share the sound parameter layout but take the COMMAND_PLAY_SECOND path in
 * dispatchEvent.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$7 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 7;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("bgm");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        boolean parsed = MGLayerView.soundParser.parse(params, eventPage, item);
        item.action = 7;
        return parsed;
    }
}
