package com.talbeza.android.sh_bleach.preference;

import android.view.View;

/** OnGetViewListener。 */
public interface PurchaseHistoryAdapter$OnGetViewListener {
    /**
     * リストアイテムの1つのViewがセットアップされるごとにコールされる。<br>
     * このメソッドを利用することにより、より細かい個別の処理が仕込める。<br>
     * @param position ポジション値
     * @param view アイテムのView
     */
    public void onGetView(int position, View view);
}
