/*
 * Callbacks for a content's events. The sheet and content callbacks also pass the
 * PaginatedContent, so the receiver can tell which content raised each event.
 */
package com.talbeza.android.nfbookreader.rendering;

/**
 * Told of the events of a PaginatedContent.
 */
public interface PaginatedContent$ContentListener {
    void onTitleChanged(String title);

    void onPaginationFinished();

    void onCustomViewUpdated(CustomViewListener$CustomViewContainer container);

    void onContentChanged(PaginatedContent content);

    void onSheetAdded(PaginatedContent content, Sheet sheet);

    void onSheetRemoved(PaginatedContent content, Sheet sheet);
}
