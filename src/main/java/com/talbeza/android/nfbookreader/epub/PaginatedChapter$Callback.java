package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.CustomViewListener$CustomViewContainer;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;

/**
 * Chapter events go to the owner. An Integer.MIN_VALUE from getFirstPageNumber is passed to the
 * header unchanged as its page number.
 */
public interface PaginatedChapter$Callback extends HighlightGestureListener {
    void onRenderabilityChanged(PaginatedChapter chapter);
    void onChapterInvalidated(PaginatedChapter chapter);
    int getFirstPageNumber();
    void hideCustomView();
    void showCustomView(CustomViewListener$CustomViewContainer customViewContainer);
}
