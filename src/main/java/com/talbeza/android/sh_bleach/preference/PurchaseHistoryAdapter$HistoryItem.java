package com.talbeza.android.sh_bleach.preference;

/**
 * 購入履歴の表示単位アイテムをあらわす。<br>
 * <p>
 * コンテンツのインスタンスではなく、それを指し示すIDのみを格納している。
 * </p>
 */
class PurchaseHistoryAdapter$HistoryItem {
    /** コンテンツID。 **/
    final String contentsId;
    /** 親のコンテンツID。親がない場合は "PARENT_ID_NONE"。 **/
    final String parentId;

    /**
     * コンストラクタ。<br>
     * @param contentsIdArg コンテンツID
     * @param parentIdArg 親のコンテンツID
     */
    PurchaseHistoryAdapter$HistoryItem(String contentsIdArg, String parentIdArg) {
        // Only ids are stored here. Contents are looked up again through MGPurchaseContentsManager
        // each time, so they reflect its current state.
        this.contentsId = contentsIdArg;
        this.parentId = parentIdArg;
    }
}
