package com.talbeza.android.sh_bleach.bookshelf;

/**
 * 本棚の状態にアクセスするリスナー群。
 */
interface BookGridStatusListener {
	/**
	 * 現在表示しているリストの最初のアイテムのposition（インデックス）を返します。
	 */
	int getFirstVisiblePosition();

	/**
	 * GridViewの現在の表示件数（only visible ones）を返します。
	 */
	int getVisibleCount();

	/**
	 * 指定された位置に描画されているか否かを返します。
	 * @param position	行の位置
	 * @return	true : 描画されている
	 */
	boolean isLineVisible(int position);
}
