/*
 * Holds the settings a new AozoraPage copies in its constructor: body and ruby text, the ruby,
 * break and indent flags with their values, and centering.
 */
package com.talbeza.android.nfbookreader.aozora;

final class RendererAozora$AozoraPageProperties {
    public int breakValue;
    public int indentAmount;
    public boolean centered = false;
    public String text = null;
    public boolean hasRuby = false;
    public String rubyText = null;
    public boolean forcedBreak = false;
    public boolean hasIndent = false;

    private RendererAozora$AozoraPageProperties() {
    }

    /* synthetic */ RendererAozora$AozoraPageProperties(byte b) {
        this();
    }
}
