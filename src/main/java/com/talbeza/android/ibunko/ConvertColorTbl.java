package com.talbeza.android.ibunko;

import android.graphics.Color;

/**
 * Turns a BookColor into an opaque color value.
 */
public final class ConvertColorTbl {
    private ConvertColorTbl() {
    }

    public static int convert(BookColor color) {
        return Color.rgb(color.red, color.green, color.blue);
    }

    public static int toColorValue(BookColor color) {
        return convert(color);
    }
}
