/*
 * One parsed layer entry: action and event codes, page, hit rectangle, a one-shot enable flag and
 * the parameters in the order each parser defines.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import java.util.ArrayList;

public class MGLayerView$MGLayerItem {
    int action;
    int area_h;
    int area_w;
    int area_x;
    int area_y;
    boolean enable;
    int event_page;
    int event_type;
    ArrayList<Integer> int_params;
    ArrayList<String> str_params;
}
