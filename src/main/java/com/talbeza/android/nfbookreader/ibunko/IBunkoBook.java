package com.talbeza.android.nfbookreader.ibunko;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.Book;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;

import java.io.Serializable;

/**
 * A {@link Book} implementation specific to {@link PreanalyzingRenderer}.
 */
public abstract class IBunkoBook<R extends PreanalyzingRenderer> extends Book {
    public final String bookKey;
    /**
     * Must be set before createContent(), which reads its page count.
     */
    public R renderer;

    public IBunkoBook(String bookKey) {
        this.bookKey = bookKey;
    }

    /**
     * Reads the page direction from the book info in {@link com.talbeza.android.ibunko.Config};
     * left-to-right when there is none.
     */
    public static PageProgressionDirection defaultProgressionDirection() {
        BookInfo bookInfo = (BookInfo) Config.getInstance().get("BookInfo");
        boolean rtl = bookInfo == null || bookInfo.pageDirection == BookInfo$PageDirection.TO_LEFT;
        return rtl ? PageProgressionDirection.LEFT_TO_RIGHT : PageProgressionDirection.RIGHT_TO_LEFT;
    }

    /**
     * Converts an {@link Integer} index; any other value gives {@link Integer#MIN_VALUE}.
     */
    public int intValueOf(Serializable index) {
        return !(index instanceof Integer) ? Integer.MIN_VALUE : ((Integer) index).intValue();
    }

    /**
     * A common implementation of {@link Book#isPageValid(int, int)}.
     */
    @Override
    public final boolean isPageValid(int h, int w) {
        // The first dimension is halved unless it is the smaller one.
        return h < w ? renderer.setSize(h, w, true) : renderer.setSize(h / 2, w, false);
    }

    /**
     * Whether this book can be paginated with the given broker.
     */
    public abstract boolean canPaginate(TaskBroker<Serializable, ?> taskBroker);

    /**
     * Create a {@link PaginatedContent} data from {@link #renderer}.
     */
    @Override
    public final PaginatedContent createContent(TaskBroker<Serializable, ?> taskBroker) {
        // Returns null when this broker cannot paginate the book.
        if (!canPaginate(taskBroker)) return null;
        return new IBunkoPaginatedContent<>(this);
    }

    /**
     * No indexes by default.
     */
    public Index[] getIndexes() {
        return null;
    }

    /**
     * Positions are plain page indexes.
     */
    public Serializable boxPosition(int pageIndex) {
        // Boxed as an Integer, so intValueOf() reads it back unchanged.
        return pageIndex;
    }

    @Override
    public final void onResume() {
        if (renderer != null) renderer.onRelease();
    }

    @Override
    public final void onStart() {
        if (renderer != null) renderer.onStart();
    }

    @Override
    public final void onStop() {
        if (renderer != null) renderer.onStop();
    }
}
