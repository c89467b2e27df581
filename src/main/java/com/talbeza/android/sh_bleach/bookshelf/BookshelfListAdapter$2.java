/*
 * Click handler for a row's delete button. It removes the shelf at that list position, reports the
 * offset index position + 1 (row 0 reports 1) to any remove listener, and then redraws the list.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;

class BookshelfListAdapter$2 implements View.OnClickListener {
    final BookshelfListAdapter adapter;
    final int position;

    BookshelfListAdapter$2(BookshelfListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.shelves.removeShelf(position);
        if (adapter.removeListener != null) {
            int shelfIndex = BookshelfArray.toShelfIndex(position);
            adapter.removeListener.onRemove(shelfIndex);
        }
        adapter.notifyDataSetChanged();
    }
}
