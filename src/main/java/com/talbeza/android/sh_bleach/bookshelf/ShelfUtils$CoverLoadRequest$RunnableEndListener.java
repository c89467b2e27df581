/*
 * Listener type held in the endListener field of ShelfUtils$CoverLoadRequest; it declares no
 * methods.
 */
package com.talbeza.android.sh_bleach.bookshelf;

interface ShelfUtils$CoverLoadRequest$RunnableEndListener {
}
