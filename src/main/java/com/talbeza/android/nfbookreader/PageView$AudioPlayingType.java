package com.talbeza.android.nfbookreader;

/**
 * Whether audio of the content pauses when the page changes or keeps playing.
 */
public enum PageView$AudioPlayingType {
    PAUSE_ON_PAGE_CHANGE,
    CONTINUE_ON_PAGE_CHANGE;
}
