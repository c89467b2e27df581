package com.talbeza.android.nfbookreader.aozora;

import android.graphics.Color;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;

/**
 * The settings of the figure being placed, taken from its notation: requested size (0 for the
 * image's own), full screen, alignment, scrolling, and the caption font.
 */
final class RendererAozora$FigureStyle {
    int width = 0;
    int height = 0;
    boolean fillScreen = false;
    FigureLayout.FigureAlign align = FigureLayout.FigureAlign.NORMAL;
    ImageScrollType scrollType = ImageScrollType.NOT_SCROLL;
    ImageScrollDirectionType scrollDirection = ImageScrollDirectionType.NOT_SCROLL;
    String fontFamily = null;
    int fontScale = 65;
    int color = Color.BLACK;
    RendererAozora$FontType fontType = RendererAozora$FontType.UNKNOWN;
}
