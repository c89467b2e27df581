/*
 * Keeps the online content list as a map with an optional snapshot, so readers can see a stable
 * copy while the list is rebuilt. saveSnapshot moves the entries into savedItems and refills
 * totalItems with new items built from them. From then until reset(), getItem, putItem and the
 * overridden Map methods act on pendingItems if it is set, else on savedItems. getTotalItem,
 * clearTotalItems and applyOperator always reach totalItems directly.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class OnlineContentsItemCache implements Map {
    /**
     * コンテンツリスト項目を保持するマップ
     */
    final Map<String, MGOnlineContentsListItem> totalItems = new HashMap<String, MGOnlineContentsListItem>();
    volatile Map<String, MGOnlineContentsListItem> pendingItems = null;
    /**
     * saveSnapshot() 時点の totalItems の内容を保持するマップ
     */
    volatile Map<String, MGOnlineContentsListItem> savedItems = null;
    /**
     * 一覧の並び順の索引 (コンテンツ ID から位置). 共有キャッシュの破棄で捨てる.
     */
    volatile Map<String, Integer> indexCache = null;

    private Map<String, MGOnlineContentsListItem> currentItems() {
        // Example: after saveSnapshot, get("A") reads savedItems; with pendingItems also set it
        // reads pendingItems; before any snapshot or after reset it reads totalItems.
        return hasSavedItems() ? (pendingItems == null ? savedItems : pendingItems) : totalItems;
    }

    public final MGOnlineContentsListItem getItem(Object key) {
        return currentItems().get(key);
    }

    public final MGOnlineContentsListItem putItem(String key, MGOnlineContentsListItem value) {
        return currentItems().put(key, value);
    }

    public final void applyOperator(OnlineContentsItemCache$CacheOperator operator) {
        // savedItems is null when no snapshot exists, so an operator must handle a null second
        // map.
        operator.operate(totalItems, savedItems);
    }

    public final boolean hasSavedItems() {
        return savedItems != null;
    }

    public final MGOnlineContentsListItem getTotalItem(Object key) {
        return totalItems.get(key);
    }

    /**
     * Ends an update: the snapshot and the pending map are dropped, so reads go to totalItems
     * again.
     */
    public final void reset() {
        savedItems = null;
        pendingItems = null;
    }

    public final void clearTotalItems() {
        totalItems.clear();
    }

    public final void saveSnapshot() {
        // The existing snapshot map is reused, so a second call discards the first snapshot and
        // captures totalItems as it stands now.
        if (savedItems == null) {
            savedItems = new HashMap<>();
        } else {
            savedItems.clear();
        }
        savedItems.putAll(totalItems);
        totalItems.clear();
        for (String key : savedItems.keySet()) {
            MGOnlineContentsListItem item = savedItems.get(key);
            // Example: totalItems {A→x} becomes savedItems {A→x} and totalItems {A→a new item
            // built from x}, so the two maps hold different item objects.
            totalItems.put(key, new MGOnlineContentsListItem(item));
        }
    }

    @Override
    public void clear() {
        currentItems().clear();
    }

    @Override
    public boolean containsKey(Object o) {
        return currentItems().containsKey(o);
    }

    @Override
    public boolean containsValue(Object o) {
        return currentItems().containsValue(o);
    }

    @Override
    public Set entrySet() {
        return currentItems().entrySet();
    }

    @Override
    public Object get(Object o) {
        return getItem(o);
    }

    @Override
    public boolean isEmpty() {
        return currentItems().isEmpty();
    }

    @Override
    public Set<String> keySet() {
        return currentItems().keySet();
    }

    @Override
    public Object put(Object key, Object value) {
        // The raw Map put casts its arguments, so a non-String key or a value of another type
        // throws ClassCastException.
        return putItem((String)key, (MGOnlineContentsListItem) value);
    }

    @Override
    public void putAll(Map map) {
        currentItems().putAll(map);
    }

    @Override
    public Object remove(Object o) {
        return currentItems().remove(o);
    }

    @Override
    public int size() {
        return currentItems().size();
    }

    @Override
    public Collection values() {
        return currentItems().values();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Lists only the keys of totalItems and savedItems; pendingItems is left out.
        sb.append("mTotalOnlineContentsItemList: ");
        sb.append(totalItems.keySet().toString());
        sb.append("\n");
        if (savedItems != null) {
            sb.append("mSavedOnlineContentsItemList: ");
            sb.append(savedItems.keySet().toString());
            sb.append("\n");
        } else {
            sb.append("mSavedOnlineContentsItemList: null\n");
        }
        return sb.toString();
    }
}
