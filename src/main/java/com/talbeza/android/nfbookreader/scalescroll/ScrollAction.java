package com.talbeza.android.nfbookreader.scalescroll;

/**
 * What a page turn does while the sheet is zoomed: switch to the neighbouring page, switch to the
 * neighbouring sheet, or first scroll to the end of the sheet and switch only from there.
 */
public enum ScrollAction {
    SWITCH_PAGE,
    SWITCH_SHEET,
    SCROLL_TO_END_OR_SWITCH_SHEET;
}
