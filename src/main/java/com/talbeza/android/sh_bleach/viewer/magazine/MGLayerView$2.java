/*
 * Maps a "slide_show" action to action code 8. It stores the required "slide_prefix" string and a
 * fixed-order list of eight ints: the required slide count, an effect code, a zero-based start
 * page, a background flag, an order flag, interval, duration and a play-mode code. Every optional
 * key has a default, so the list always has eight entries.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import org.json.JSONException;
import org.json.JSONObject;

final class MGLayerView$2 implements MGLayerView$LayerParser {
    @Override
    public final int actionType() {
        return 8;
    }

    @Override
    public final boolean matches(String action) {
        return action.equals("slide_show");
    }

    @Override
    public final boolean parse(JSONObject params, int eventPage, MGLayerView$MGLayerItem item) throws JSONException {
        String value;
        item.action = 8;
        item.int_params.add(Integer.valueOf(params.getInt("number_of_slide")));
        item.str_params.add(params.getString("slide_prefix"));
        if (params.has("slide_effect")) {
            value = params.getString("slide_effect");
            // Effect codes are: push_right or push give 2, push_left gives 1, fade_left gives 3,
            // and fade_right or fade give 4. Manual, any unknown name and a missing key all give
            // 0.
            if (!value.equals("push_right") && !value.equals("push")) {
                if (value.equals("push_left")) {
                    item.int_params.add(Integer.valueOf(1));
                }
                else if (value.equals("fade_left")) {
                    item.int_params.add(Integer.valueOf(3));
                }
                else if (value.equals("fade_right") || value.equals("fade")) {
                    item.int_params.add(Integer.valueOf(4));
                }
                else if (value.equals("manual")) {
                    item.int_params.add(Integer.valueOf(0));
                }
                else {
                    item.int_params.add(Integer.valueOf(0));
                }
            }
            else {
                item.int_params.add(Integer.valueOf(2));
            }
        }
        else {
            item.int_params.add(Integer.valueOf(0));
        }

        if (params.has("start_page")) {
            // start_page is one-based in the JSON, so a value of 3 is stored as 2. The value -1
            // marks that no start page was given.
            item.int_params.add(Integer.valueOf(params.getInt("start_page") - 1));
        }
        else {
            item.int_params.add(Integer.valueOf(-1));
        }

        if (params.has("slide_back")) {
            // Only the exact string "black" yields 0. Any other value, and a missing key, yield 1.
            if (params.getString("slide_back").equals("black")) {
                item.int_params.add(Integer.valueOf(0));
            }
            else {
                item.int_params.add(Integer.valueOf(1));
            }
        }
        else {
            item.int_params.add(Integer.valueOf(1));
        }

        if (params.has("slide_order")) {
            // Only "descending" yields 1. Anything else, and a missing key, yield 0.
            if (params.getString("slide_order").equals("descending")) {
                item.int_params.add(Integer.valueOf(1));
            }
            else {
                item.int_params.add(Integer.valueOf(0));
            }
        }
        else {
            item.int_params.add(Integer.valueOf(0));
        }

        if (params.has("interval")) {
            // When the keys are absent, interval defaults to 3000 and duration to 500.
            item.int_params.add(Integer.valueOf(params.getInt("interval")));
        }
        else {
            item.int_params.add(Integer.valueOf(3000));
        }

        if (params.has("duration")) {
            item.int_params.add(Integer.valueOf(params.getInt("duration")));
        }
        else {
            item.int_params.add(Integer.valueOf(500));
        }

        if (params.has("play_mode")) {
            value = params.getString("play_mode");
            // Play-mode codes are solo 1 and repeat 2. Anything else, or an absent key, gives 0.
            if (value.equals("solo")) {
                item.int_params.add(Integer.valueOf(1));
            }
            else if (value.equals("repeat")) {
                item.int_params.add(Integer.valueOf(2));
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
