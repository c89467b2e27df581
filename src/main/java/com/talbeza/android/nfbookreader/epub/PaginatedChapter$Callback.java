package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.CustomViewListener$CustomViewContainer;

/**
 * Chapter events go to the owner. An Integer.MIN_VALUE from getPageCount is passed to the
 * header unchanged as its page number.
 */
public interface PaginatedChapter$Callback {
    /** The pages of the chapter must be drawn again. */
    void notifyChapterChanged(PaginatedChapter chapter);
    /** A custom view to show, or null to hide the one shown. */
    void notifyCustomView(CustomViewListener$CustomViewContainer container);
    void setCurrentChapter(PaginatedChapter chapter);
    void notifyMessage(String message);
    void notifyContentChanged();
    int getPageCount();
}
