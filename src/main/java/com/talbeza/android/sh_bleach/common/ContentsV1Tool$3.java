/*
 * Applies one parsed batch to the in-memory item cache and carries purchase state into the records
 * queued for the database. On the first batch (commitFlag), it first drops the page's cached items
 * through $3$1. Each parsed item's id is appended to addedIds, and items already in the cache
 * inherit purchaseFlag, purchase date, isLocked and isRental. Any exception yields RESULT_NG, and
 * changes made before it stay in place.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 解析したコンテンツをリストとキャッシュに反映する処理です。
 */
class ContentsV1Tool$3 implements MGContentsManager$ContentsListOperationRunner {
	final ContentsV1Tool tool;
	final boolean commitFlag;
	final int pageNumber;
	final List items;
	final ArrayList addedIds;
	final boolean keepExisting;
	final Map storeMap;

	ContentsV1Tool$3(ContentsV1Tool tool, boolean z, int i, List list, ArrayList list1, boolean z1, Map map) {
		this.tool = tool;
		commitFlag = z;
		pageNumber = i;
		items = list;
		addedIds = list1;
		keepExisting = z1;
		storeMap = map;
	}

	@Override
	public final int runOnList(List<MGOnlineContentsListItem> currentList) {
		boolean successContentsAdd = true;
		try {
			if (commitFlag) {
				tool.itemCache.applyOperator(new ContentsV1Tool$3$1(this));
			}
			for (MGOnlineContentsListItem item : (List<MGOnlineContentsListItem>) items) {
				addedIds.add(item.contentsId);
				MGOnlineContentsListItem existingItem = tool.itemCache.getTotalItem(item.contentsId);
				// When a cached item's new copy has seriesCount 0 or -1, it is not re-added
				// through putOnlineItemCache. It is also dropped from storeMap, so the database
				// step skips it.
				if (existingItem != null && (item.seriesCount == 0 || item.seriesCount == -1)) {
					// The new copy is put into the cache with the old purchase state only when the
					// update is exclusive, the cache has saved items, and the id is absent from
					// the presented items.
					if (keepExisting && tool.itemCache.hasSavedItems() && (tool.itemCache.getItem(item.contentsId) == null)) {
						//既存のコンテンツから状態を引き継いでキャッシュに保存する
						item.purchaseFlag = existingItem.purchaseFlag;
						item.setPurchasedDate(existingItem.getPurchaseDate());
						item.isLocked = existingItem.isLocked;
						item.isRental = existingItem.isRental;
						tool.itemCache.putItem(item.contentsId, item);
					}
					//DBへの保存対象から外す
					storeMap.remove(item.contentsId);
				} else {
					if (existingItem != null) {
						//既存のコンテンツから状態を引き継ぐ
						item.purchaseFlag = existingItem.purchaseFlag;
						item.setPurchasedDate(existingItem.getPurchaseDate());
						item.isLocked = existingItem.isLocked;
						item.isRental = existingItem.isRental;
					}
					//オンラインコンテンツをキャッシュに追加する
					MGContentsManager.putOnlineItemCache(keepExisting, item);
					// parseContents stores a record under each accepted item's id, and in this
					// runner only the branch above removes one. The record is therefore fetched
					// here and given the item's final purchase state.
					MGOnlineContentsListItemForDBStore storeContentsLocalData = (MGOnlineContentsListItemForDBStore)storeMap.get(item.contentsId);
					storeContentsLocalData.purchased = item.purchaseFlag;
					storeContentsLocalData.purchasedDay = item.getPurchaseDate();
					storeContentsLocalData.isLocked = item.isLocked;
					storeContentsLocalData.isRental = item.isRental;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			successContentsAdd = false;
			Log.e("PUBLIS", "ContentsV1Tool : addContentToListOperation exception received" + e);
		}
		int sucessFlg = 0;
		if (successContentsAdd) {
			sucessFlg = 1;
		}
		return sucessFlg == 1
				? MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_OK)
				: MGContentsManager$UpdateDbResult.getIntegerValue(MGContentsManager$UpdateDbResult.RESULT_NG);
	}
}
