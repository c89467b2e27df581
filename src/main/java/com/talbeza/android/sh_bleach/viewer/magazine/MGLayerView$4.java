/*
 * Maps a "video" action to action code 5; the same parser is also reused for inline video. The
 * string parameters are the media source, the subtitle file or null, and the subtitle suffix. The
 * int parameters are an optional x, y, width and height block, followed by a play-mode code and a
 * controllable flag.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$4 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 5;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("video");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        String value;
        item.action = 5;
        // The geometry block is written only when "x_pos" is present, and then y_pos, width and
        // height are required. Without it, the play mode sits at int index 0 instead of 4, which
        // is the index dispatchEvent reads for action 5.
        if (params.has("x_pos")) {
            item.int_params.add(Integer.valueOf(params.getInt("x_pos")));
            item.int_params.add(Integer.valueOf(params.getInt("y_pos")));
            item.int_params.add(Integer.valueOf(params.getInt("width")));
            item.int_params.add(Integer.valueOf(params.getInt("height")));
        }

        // A non-empty "url" wins over "file". With neither one non-empty, the item is rejected
        // before any other parameter is added.
        if (params.has("url") && params.getString("url").length() != 0) {
            item.str_params.add(params.getString("url"));
        }
        else if (!params.has("file") || params.getString("file").length() == 0) {
            return false;
        }
        else {
            item.str_params.add(params.getString("file"));
        }

        if (params.has("subtitle_file")) {
            if (params.getString("subtitle_file").length() == 0) {
                item.str_params.add(null);
            }
            else {
                item.str_params.add(params.getString("subtitle_file"));
            }
        }
        else {
            item.str_params.add(null);
        }

        // An empty or missing suffix defaults to ".srt".
        if (params.has("subtitle_suffix") && params.getString("subtitle_suffix").length() != 0) {
            item.str_params.add(params.getString("subtitle_suffix"));
        }
        else {
            item.str_params.add(".srt");
        }

        if (params.has("play_mode")) {
            value = params.getString("play_mode");
            // Play-mode codes are solo 0 and repeat 2. Anything else, or an absent key, gives 1.
            if (value.equals("solo")) {
                item.int_params.add(Integer.valueOf(0));
            }
            else if (value.equals("repeat")) {
                item.int_params.add(Integer.valueOf(2));
            }
            else {
                item.int_params.add(Integer.valueOf(1));
            }
        }
        else {
            item.int_params.add(Integer.valueOf(1));
        }

        if (params.has("controllable")) {
            if (params.getBoolean("controllable")) {
                item.int_params.add(Integer.valueOf(1));
            }
            else {
                item.int_params.add(Integer.valueOf(0));
            }
        }
        else {
            item.int_params.add(Integer.valueOf(0));
        }

        return true;
    }
}
