package com.talbeza.android.nfbookreader.aozora;

/**
 * A ruby placed on a line by the type setter: the ruby text and where it starts and ends along
 * the line.
 */
final class RendererAozora$RubyLayout {
    String text;
    float start;
    float end;
}
