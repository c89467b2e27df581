/*
 * Removes from the presented-items map every item whose seriesCount equals the owning runner's
 * pageNumber, and leaves allItems untouched.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Iterator;
import java.util.Map;

/**
 * 対象ページのコンテンツをキャッシュから取り除く処理です。
 */
class ContentsV1Tool$3$1 implements OnlineContentsItemCache$CacheOperator {
	final ContentsV1Tool$3 owner;

	ContentsV1Tool$3$1(ContentsV1Tool$3 owner) {
		this.owner = owner;
	}

	@Override
	public final void operate(Map<String, MGOnlineContentsListItem> itemsToPresent, Map<String, MGOnlineContentsListItem> allItems) {
		Iterator<MGOnlineContentsListItem> i = itemsToPresent.values().iterator();
		for (; i.hasNext();) {
			MGOnlineContentsListItem item = i.next();
			if (item.seriesCount == owner.pageNumber) {
				// Removing through the iterator drops entries during the loop without a
				// ConcurrentModificationException.
				i.remove();
			}
		}
	}
}
