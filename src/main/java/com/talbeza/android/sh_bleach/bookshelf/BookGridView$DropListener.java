/*
 * Receives the starting and target cover indexes when a dragged cover is released.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public interface BookGridView$DropListener {
    public abstract void onDrop(int draggedFrom, int dropTo);
}
