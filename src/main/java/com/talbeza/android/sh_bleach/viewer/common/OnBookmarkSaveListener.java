/*
 * Callbacks for saving a new bookmark or replacing the bookmark at an index.
 */
package com.talbeza.android.sh_bleach.viewer.common;

interface OnBookmarkSaveListener {
    /**
     * 現在のページでしおりを作成します。
     * @return 作成に成功すればtrue
     */
    boolean saveBookmark(BookMarkListItem item);

    boolean updateBookmark(BookMarkListItem item, int index);
}
