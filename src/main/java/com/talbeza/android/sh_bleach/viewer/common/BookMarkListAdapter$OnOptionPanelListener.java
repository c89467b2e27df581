package com.talbeza.android.sh_bleach.viewer.common;

/**
 * ブックマーク一覧のチェック状態の変化を受け取るリスナ。削除パネルの表示・非表示に使う。
 */
public interface BookMarkListAdapter$OnOptionPanelListener {
    /** 項目がチェックされた。 */
    void onItemChecked();

    /** チェックされた項目がなくなった。 */
    void onNoneChecked();
}
