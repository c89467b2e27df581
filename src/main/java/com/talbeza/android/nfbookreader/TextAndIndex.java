package com.talbeza.android.nfbookreader;

/**
 * A piece of text with the offsets that locate it: start and end of the text within its page.
 */
public class TextAndIndex {
    public final String text;
    public final int start;
    public final int end;

    public TextAndIndex(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
