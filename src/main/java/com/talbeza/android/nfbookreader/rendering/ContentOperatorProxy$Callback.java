package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;

/**
 * Receives, on the proxy's thread, what the ContentOperator reports.
 */
public interface ContentOperatorProxy$Callback {
    /** A sheet was rendered shrunk to fit the bitmap. */
    void onScaleChanged();

    void onOutOfMemory(OutOfMemoryError error);

    /** A ring sheet was installed. */
    void onSheetReady(RenderedSheet sheet);

    /** The overlay or the tiles changed. */
    void onSheetUpdated();

    /** The book could not be opened or laid out. */
    void onBadContent();

    /** Pagination started (ready true) or failed (false). */
    void onReadyChanged(boolean ready);

    void onSeekComplete(int page);

    void onPaginationStarted();

    void onPaginationFinished();

    void onTextSelected(String text);

    void onSelectionChanged(SelectionListener$SelectionState state);

    void onTitleChanged(String title);

    void onWordLookup(String word);

    void onUrlClicked(String url);

    void onCustomViewUpdated(CustomViewListener$CustomViewContainer container);

    void onMotionEvent(BookContentMotionEvent event);

    void onMessage(ContentMessage message);
}
