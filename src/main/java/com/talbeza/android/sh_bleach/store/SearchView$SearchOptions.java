package com.talbeza.android.sh_bleach.store;

/**
 * 検索画面の表示設定
 */
class SearchView$SearchOptions {
    /** 結果一覧の表示時にタイトル/著者の切替ボタンを表示するかどうか */
    boolean toggleVisible = true;
}
