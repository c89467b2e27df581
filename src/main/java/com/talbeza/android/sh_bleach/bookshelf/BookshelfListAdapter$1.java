/*
 * Click handler for a row's check mark. It flips the selected flag of the shelf at that list
 * position, found through getShelf's one-slot offset, and then redraws the list.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;

class BookshelfListAdapter$1 implements View.OnClickListener {
    final BookshelfListAdapter adapter;
    final int position;

    BookshelfListAdapter$1(BookshelfListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Bookshelf shelf = adapter.shelves.getShelf(position);
        shelf.selected = !shelf.selected;
        adapter.notifyDataSetChanged();
    }
}
