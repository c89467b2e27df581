/*
 * Drag callback with no methods; setting one on DDListView enables dragging.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public abstract interface DDListView$DragListener {}
