/*
 * Orders history items so each top-level item is directly followed by its children. Each item gets
 * a grouping key: its own ID if its parentId is "PARENT_ID_NONE", otherwise its parentId. Groups
 * are ordered by comparing their top-level contents with
 * MGOnlineContentsListItem.CONTENTS_COMPARATOR, looked up through
 * MGPurchaseContentsManager.getOnlineItem on every comparison. Inside a group the parent comes
 * first.
 */
package com.talbeza.android.sh_bleach.preference;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

import java.util.Comparator;

// アイテムの比較ロジック
// トップレベル要素（単冊子、複冊子）の直後にその下位要素が並ぶようにする

class PurchaseHistoryAdapter$2 implements Comparator {
    final PurchaseHistoryAdapter adapter;

    PurchaseHistoryAdapter$2(PurchaseHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        PurchaseHistoryAdapter$HistoryItem item1 = (PurchaseHistoryAdapter$HistoryItem) arg0;
        PurchaseHistoryAdapter$HistoryItem item2 = (PurchaseHistoryAdapter$HistoryItem) arg1;

        // トップレベルアイテムはそのID、非トップレベルアイテムはその親アイテムのIDを基準に比較する
        String itemId1 = item1.parentId.equals("PARENT_ID_NONE") ? item1.contentsId : item1.parentId;
        String itemId2 = item2.parentId.equals("PARENT_ID_NONE") ? item2.contentsId : item2.parentId;
        MGOnlineContentsListItem contentsItem1;
        MGOnlineContentsListItem contentsItem2;
        // Example: part B1 of bundle B against top-level A compares contents A with B, so B1 sorts
        // wherever B does relative to A.
        if (!itemId1.equals(itemId2)) {
            // 基準のIDが異なる場合はitemId1, itemId2が比較対象
            contentsItem1 = MGPurchaseContentsManager.getOnlineItem(itemId1);
            contentsItem2 = MGPurchaseContentsManager.getOnlineItem(itemId2);
        }
        else {
            // 基準のIDが同じ場合は親アイテムが先になるような順序とする
            contentsItem1 = MGPurchaseContentsManager.getOnlineItem(item1.contentsId);
            contentsItem2 = MGPurchaseContentsManager.getOnlineItem(item2.contentsId);
            // Only a parent returns early; two children of the same bundle fall through and are
            // ordered by their own contents.
            if (item1.parentId.equals("PARENT_ID_NONE")) {
                // 1が「親」
                return -1;
            }
            else if (item2.parentId.equals("PARENT_ID_NONE")) {
                // 2が「親」
                return 1;
            }
        }
        return MGOnlineContentsListItem.CONTENTS_COMPARATOR.compare(contentsItem1, contentsItem2);
    }
}
