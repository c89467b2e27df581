package com.talbeza.android.nfbookreader.aozora;

import android.graphics.Color;

/**
 * Character attributes (font, color, size in percent of the base size; 0 is the base size) in
 * effect from position on.
 */
final class RendererAozora$AozoraAttributeMark {
    /** The attributes of plain text; also what an empty attribute stack yields. */
    static final RendererAozora$AozoraAttributeMark DEFAULT =
            new RendererAozora$AozoraAttributeMark(0, RendererAozora$FontType.UNKNOWN, Color.BLACK, false, 0);
    static final RendererAozora$AozoraAttributeMark EMPTY = DEFAULT;

    final int position;
    final RendererAozora$FontType fontType;
    final int color;
    final boolean hasColor;
    final int size;

    RendererAozora$AozoraAttributeMark(int position, RendererAozora$FontType fontType, int color, boolean hasColor, int size) {
        this.position = position;
        this.fontType = fontType;
        this.color = color;
        this.hasColor = hasColor;
        this.size = size;
    }

    /** The attributes of mark, at another position. */
    RendererAozora$AozoraAttributeMark(int position, RendererAozora$AozoraAttributeMark mark) {
        this(position, mark.fontType, mark.color, mark.hasColor, mark.size);
    }
}
