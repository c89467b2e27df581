package com.talbeza.android.sh_bleach.preference;

/**
 * 購入履歴画面の表示モード。
 */
public enum PurchaseHistoryView$PurchaseHistoryViewMode {
    /** 通常表示（タップで詳細を開く）。 */
    VIEW_MODE_NORMAL,
    /** 削除するコンテンツを選ぶモード。 */
    VIEW_MODE_DELETE,
}
