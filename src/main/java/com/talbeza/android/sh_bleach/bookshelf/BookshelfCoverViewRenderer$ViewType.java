package com.talbeza.android.sh_bleach.bookshelf;

/**
 * 描画対象のViewに対する情報
 */
public enum BookshelfCoverViewRenderer$ViewType {
	/**
	 * This tells render which layout the view belongs to.
	 */
	GRID, // グリッドモード用
	LIST; // リストモード用
}
