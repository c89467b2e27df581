package com.talbeza.android.sh_bleach;

/**
 * URIアクションの実装インターフェース
 */
public interface ExtendUriAction$ExtendActionInterface {
    /**
     * ストア商品詳細画面を表示する。
     * @param contentsId 表示するコンテンツID
     */
    void openStoreContentDetail(final String contentsId);

    /**
     * 続編コンテンツを表示する。
     * 
     * @param saleKey 連番コンテンツのsaleKey
     * @param groupKey 連番コンテンツのグループを表すgroupKey
     */
    void openSequelContent(final String saleKey, final String groupKey);
    
    /**
     * ストアのタグ一覧画面を表示する。
     * 
     * @param tagGroup タググループ種別
     * @param tagId タグid
     * @param tagName タグ名
     */
    void openStoreTagList(final String tagGroup, final String tagId, final String tagName);
    
    /**
     * 商品一覧画面を表示する。
     * @return 成功した場合はtrue、失敗した場合はfalse
     */
    boolean showProductList();
    
    /**
     * NEWS画面を表示する。
     * @return 成功した場合はtrue、失敗した場合はfalse
     */
    boolean openNewsScreen();
    
    /**
     * 本棚画面を表示する。
     * @return 成功した場合はtrue、失敗した場合はfalse
     */
    boolean openBookShelfScreen();
}
