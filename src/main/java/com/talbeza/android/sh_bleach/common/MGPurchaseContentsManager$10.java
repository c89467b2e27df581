/*
 * Merges a batch of changed items into the shared online contents cache. Under the global write
 * lock it first copies the saved items into the pending map. It then works through the changes map
 * in slices of at most 60 entries, taking the lock for each slice and releasing it between slices.
 * Each processed change is removed from the caller's changes map, and only changes whose ID is in
 * the all map are merged. When no changes remain, the pending and saved caches and the cached
 * online list are cleared.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MGPurchaseContentsManager$10 implements OnlineContentsItemCache$CacheOperator {
    final MGPurchaseContentsManager owner;

    MGPurchaseContentsManager$10(MGPurchaseContentsManager owner) {
        this.owner = owner;
    }

    @Override
    public final void operate(Map<String, MGOnlineContentsListItem> all, Map<String, MGOnlineContentsListItem> changes) {
        MGContentsManager.globalWriteLock.lock();
        try {
            OnlineContentsItemCache cache = MGContentsManager.onlineContentsCache;
            if (cache.savedItems == null) {
                Log.e("PUBLIS",
                        "OnlineContentsItemCache:prepareTempCacheFromSavedList mSavedOnlineContentsItemList is null");
            } else {
                // The pending map starts as a shallow copy of the saved items, so the puts below
                // do not touch the saved map.
                cache.pendingItems = new HashMap<>(cache.savedItems);
            }
        } finally {
            MGContentsManager.globalWriteLock.unlock();
        }
        // 60件ごとにロックを解放しながら処理する
        while (true) {
            MGContentsManager.globalWriteLock.lock();
            try {
                // This is the loop's only exit. Once changes is null or drained, both caches and
                // the cached item list are cleared under the lock.
                if (changes == null || changes.isEmpty()) {
                    MGContentsManager.onlineContentsCache.pendingItems = null;
                    MGContentsManager.onlineContentsCache.savedItems = null;
                    MGContentsManager.cachedOnlineContentsList = null;
                    return;
                }

                Iterator<MGOnlineContentsListItem> changedItemListIter = changes.values().iterator();
                // Example: 150 changes run as passes of 60, 60 and 30, and a fourth pass finds the
                // map empty and clears the caches.
                for (int count = 0; (count < 60) && changedItemListIter.hasNext(); ++count) {
                    MGOnlineContentsListItem item = changedItemListIter.next();
                    // Removing each change through the iterator is what drains the map; without it
                    // every pass would restart on the same entries and the loop would never end.
                    changedItemListIter.remove();
                    MGOnlineContentsListItem cachedItem = all.get(item.contentsId);
                    // A change whose ID has no entry in all is dropped once it has been removed.
                    if (cachedItem != null) {
                        OnlineContentsItemCache cache = MGContentsManager.onlineContentsCache;
                        String contentsId = cachedItem.contentsId;
                        if (cache.pendingItems == null) {
                            Log.e("PUBLIS",
                                    "OnlineContentsItemCache:putTempCacheItem mTempOnlineContentsItemList is null");
                        } else {
                            cache.pendingItems.put(contentsId, cachedItem);
                        }

                        // If the cached item is not yet marked updated, the change matches status
                        // flags 3 and no purchase is in progress for it, billing is restarted and
                        // the change is copied whole, skipping the field-by-field merge below.
                        if (!cachedItem.contentsUpdated && item.matchesStatusFlags(3)
                                && !this.owner.isBuyInProgress(item.contentsId)) {
                            this.owner.requestRestartBilling(item);
                            cachedItem.copyFrom(item);
                            continue;
                        }

                        cachedItem.statusFlags = item.statusFlags;
                        cachedItem.readingState = item.readingState;
                        cachedItem.lastUpdated = item.lastUpdated;
                        cachedItem.extraInfo = item.extraInfo;

                        // The incoming item gets a snapshot of the cached purchase info before
                        // copyFrom runs.
                        if (!cachedItem.contentsUpdated && item.matchesStatusFlags(640)) {
                            item.setPurchaseInfo(cachedItem.purchaseInfo.snapshot());
                        }

                        cachedItem.copyFrom(item);
                        // Cover state is replaced under coverLock; the inner block takes the same
                        // lock again, which Java monitors allow.
                        synchronized (cachedItem.coverLock) {
                            cachedItem.setCoverLoading(false);
                            MGOnlineContentsListItem.CoverLoadingListener coverListener = item.getCoverListener();
                            synchronized (cachedItem.coverLock) {
                                cachedItem.coverListener = coverListener;
                            }

                            cachedItem.setCoverBitmap(item.getCoverBitmap());
                            cachedItem.coverFlag = item.coverFlag;
                        }

                        synchronized (cachedItem.tagLock) {
                            cachedItem.setTags(item.getTags());
                            cachedItem.setExtra(item.getExtra());
                        }

                        cachedItem.ranking = item.ranking;
                        cachedItem.viewCount = item.viewCount;
                        cachedItem.rating = item.rating;
                        // A missing Bundle is created first, and that same Bundle object is then
                        // shared by both items.
                        if (item.extras == null) {
                            item.extras = new Bundle();
                        }
                        cachedItem.extras = item.extras;
                        cachedItem.sortKey = item.sortKey;
                        cachedItem.groupKey = item.groupKey;
                        cachedItem.badge = item.badge;
                    }
                }
            } finally {
                MGContentsManager.globalWriteLock.unlock();
            }
        }
    }
}
