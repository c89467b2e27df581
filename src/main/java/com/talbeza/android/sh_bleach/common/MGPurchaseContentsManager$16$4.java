/*
 * Appends to ids every key of items absent from the online cache, or every key when includeCached
 * is set, and returns the full size of ids, counting entries it held before.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

// キャッシュに含まれていないIDだけを抜き出す。includeCachedがtrueの場合は全てのIDを抜き出す
class MGPurchaseContentsManager$16$4 implements MGContentsManager$ContentsListOperationRunner {
    Map items;
    boolean includeCached;
    List ids;

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> contentsList) {
        for (String contentsId : (Set<String>) this.items.keySet()) {
            if(this.includeCached || MGContentsManager.onlineContentsCache.getTotalItem(contentsId) == null) {
                this.ids.add(contentsId);
            }
        }

        return this.ids.size();
    }
}
