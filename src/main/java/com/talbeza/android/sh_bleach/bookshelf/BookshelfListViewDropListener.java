/*
 * Applies a finished drag to the shared shelf array and to the stored shelf order, then reports
 * the move and refreshes the list.
 */
package com.talbeza.android.sh_bleach.bookshelf;

class BookshelfListViewDropListener implements DDListView$DropListener {
	final BookshelfListView listView;

	BookshelfListViewDropListener(BookshelfListView bookshelfListView) {
		this.listView = bookshelfListView;
	}

	public final void onDrop(int fromPosition, int toPosition) {
		// Positions arrive with DDListView's header count already taken off; adding
		// headerViewCount - 1 maps them into shelves. Example: with headerViewCount 2, a drop from
		// 0 to 2 becomes indices 1 to 3.
		int newFromPosition = fromPosition + (listView.headerViewCount - 1);
		int newToPosition = toPosition + (listView.headerViewCount - 1);

		BookshelfArray bookshelfArray = this.listView.shelfArray;
		if (newFromPosition != newToPosition) {
			try {
				// Moving up saves the source shelf, shifts each shelf in between down one slot,
				// and places the saved shelf at the target; the other branch mirrors this.
				if (newFromPosition > newToPosition) {
					Bookshelf firstShelf = bookshelfArray.shelves.get(newFromPosition);
					for (int shelfIndex = newFromPosition; newToPosition < shelfIndex; shelfIndex--) {
						bookshelfArray.shelves.set(shelfIndex, bookshelfArray.shelves.get(shelfIndex - 1));
					}
					bookshelfArray.shelves.set(newToPosition, firstShelf);
				} else if (newFromPosition < newToPosition) {
					Bookshelf lastShelf = bookshelfArray.shelves.get(newFromPosition);
					for (int shelfIndex = newFromPosition; shelfIndex < newToPosition; shelfIndex++) {
						bookshelfArray.shelves.set(shelfIndex, bookshelfArray.shelves.get(shelfIndex + 1));
					}
					bookshelfArray.shelves.set(newToPosition, lastShelf);
				}
				BookshelfDB.getInstance().moveShelf(newFromPosition, newToPosition);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		// The listener call and the refresh run even when nothing moved or the move threw.
		if (this.listView.shelfChangeListener != null) {
			this.listView.shelfChangeListener.onShelfMoved(newFromPosition, newToPosition);
		}
		this.listView.adapter.notifyDataSetChanged();
	}
}
