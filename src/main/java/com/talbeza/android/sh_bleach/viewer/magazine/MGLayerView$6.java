/*
 * Maps a "sound" action to action code 6; through the bgm parser it also serves action 7. It
 * stores the media source as the one string parameter, taking a non-empty "url" before "file" and
 * rejecting the item when neither is given. It adds three ints: a play count defaulting to 1, then
 * a start page and an end page for the sound range.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$6 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 6;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("sound");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        int rangeMax = 0;
        item.action = 6;
        if (params.has("url") && params.getString("url").length() != 0) {
            item.str_params.add(params.getString("url"));
        }
        else if (!params.has("file") || params.getString("file").length() == 0) {
            return false;
        }
        else {
            item.str_params.add(params.getString("file"));
        }

        if (params.has("count")) {
            item.int_params.add(Integer.valueOf(params.getInt("count")));
        }
        else {
            item.int_params.add(Integer.valueOf(1));
        }

        if (params.has("snd_range_of_min")) {
            // Range pages are one-based in the JSON and stored zero-based, with negatives clamped
            // to 0. For example, snd_range_of_min 0 gives -1 and is stored as 0, and
            // snd_range_of_max 5 is stored as 4. An absent bound becomes the event page.
            int rangeMin = params.getInt("snd_range_of_min") - 1;
            if (rangeMin < 0) {
                rangeMin = 0;
            }

            item.int_params.add(Integer.valueOf(rangeMin));
        }
        else {
            item.int_params.add(Integer.valueOf(eventPage));
        }

        if (params.has("snd_range_of_max")) {
            int value = params.getInt("snd_range_of_max") - 1;
            if (value >= 0) {
                rangeMax = value;
            }

            item.int_params.add(Integer.valueOf(rangeMax));
        }
        else {
            item.int_params.add(Integer.valueOf(eventPage));
        }

        return true;
    }
}
