/*
 * DefaultSelectionHandle reads this only on right-to-left pages, where it places LEFT_TO_RIGHT and
 * TOP_TO_BOTTOM.
 */
package com.talbeza.android.nfbookreader;

public enum SelectionHandleParameters$TextDirection
{
    LEFT_TO_RIGHT, TOP_TO_BOTTOM, RIGHT_TO_LEFT;
}
