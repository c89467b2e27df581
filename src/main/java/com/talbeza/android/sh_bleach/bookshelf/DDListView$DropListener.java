/*
 * Receives the dragged row's start and end positions, without headers, on release.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public abstract interface DDListView$DropListener {
	public abstract void onDrop(int fromPosition, int toPosition);
}
