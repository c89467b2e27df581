package com.talbeza.android.ibunko;

/**
 * Draws the icon of a book on the shelf. A BookInfo keeps its renderer only while it lives
 * (the field is transient).
 */
final class BookInfo$BookInfoIconRenderer {
    final BookInfo bookInfo;

    BookInfo$BookInfoIconRenderer(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }
}
