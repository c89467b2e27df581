package com.talbeza.android.nfbookreader.aozora;

/**
 * A place on a line where characters are moved to make room for a ruby longer than its base.
 */
final class RendererAozora$RubyShiftPosition {
    int charIndex;
    float shift;
}
