package com.talbeza.android.sh_bleach.bookshelf;

/**
 * Status of the list shown by {@link BookListAdapter}.
 */
interface BookListStatusListener {

    /**
     * @return The first visible position.
     */
    int getFirstVisiblePosition();
    
    /**
     * @return The difference between the last and the first visible position.
     */
    int getVisibleItemCount();
    
    /**
     * Whether the given position is currently visible.
     * @param position an adapter position (header views are not counted)
     * @return true iff visible
     */
    boolean isPositionVisible(int position);
}
