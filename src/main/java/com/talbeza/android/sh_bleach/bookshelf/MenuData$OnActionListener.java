/*
 * Action run when its menu row is picked; its boolean becomes MenuView.onItemAction's result.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public abstract interface MenuData$OnActionListener {
	public abstract boolean onSelected();
}
