/*
 * Removal callback type that declares no methods.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public abstract interface DDListView$RemoveListener {}
