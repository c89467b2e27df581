/*
 * A drag-capable list that reports its visible range to a BookListAdapter, linking itself as the
 * adapter's statusListener in setAdapter.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * ListView to contain the bookshelf.
 */
class BookListView extends DDListView implements BookListStatusListener {

    public BookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int getVisibleItemCount() {
        // Last minus first, one less than the rows shown: first 4 and last 9 give 5.
        return getLastVisiblePosition() - getFirstVisiblePosition();
    }
    
    @Override
    public final boolean isPositionVisible(int position) {
        // Adapter positions exclude headers: with 1 header, position 5 is list position 6, visible
        // if first is 4 and count 5.
        int visiblePos = getHeaderViewsCount() + position;
        int firstVisiblePos = getFirstVisiblePosition();
        
        return (firstVisiblePos <= visiblePos)
               && (visiblePos <= firstVisiblePos + getVisibleItemCount());
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Other adapter types get no status link.
        if (adapter instanceof BookListAdapter) {
            ((BookListAdapter) adapter).statusListener = this;
        }
    }
}
