/*
 * Package-private drag callback type that declares no methods.
 */
package com.talbeza.android.sh_bleach.bookshelf;

abstract interface OnDragListener {
}
