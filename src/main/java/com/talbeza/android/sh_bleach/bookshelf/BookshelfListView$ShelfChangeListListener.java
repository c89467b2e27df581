/*
 * Callbacks through which the shelf list reports a tapped position, a chosen or new shelf, a moved
 * shelf and a set of picked shelves.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import java.util.ArrayList;

public abstract interface BookshelfListView$ShelfChangeListListener {
	public abstract void onPositionSelected(int position);

	public abstract void onShelfChosen(Bookshelf shelf);

	public abstract void onShelfMoved(int fromPosition, int toPosition);

	public abstract boolean onShelvesChosen(ArrayList<Bookshelf> shelves);
}
