package com.talbeza.android.sh_bleach.bookshelf;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 本棚の表紙画像を提供するインターフェース
 */
public interface BookshelfCoverViewRenderer {
    /**
     * Viewを表紙情報に従って更新する
     * @param view 更新するView
     * @param cover 表紙画像
     * @param contentsID コンテンツID
     * @param type Viewの種別
     * @param position 位置
     */
    public void render(View view, Bitmap cover, String contentsID, BookshelfCoverViewRenderer$ViewType type, int position);
}
