/*
 * Callback that applyOperator runs on the cache's working map and its snapshot map, which may be
 * null.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Map;

public interface OnlineContentsItemCache$CacheOperator {
    void operate(Map<String, MGOnlineContentsListItem> items, Map<String, MGOnlineContentsListItem> savedItems);
}
