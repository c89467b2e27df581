/*
 * Cache operation that can replace the whole item map with a new list and then refreshes each
 * item's status under the manager's list read lock. When clear is set, the first map is emptied,
 * refilled from newList, and each item gets the manager's cover renderer. Every item in the first
 * map is then passed to setItemStatus. When saveInDB is set, removeMissingDownloads is called with
 * the map.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MGContentsManager$2 implements OnlineContentsItemCache$CacheOperator {
    final HashMap              newList;
    final boolean              saveInDB;
    final boolean              clear;
    final MGContentsManager manager;

    MGContentsManager$2(
    final MGContentsManager manager,
    final boolean clear,
    final HashMap newList,
    final boolean saveInDB) {
        this.manager = manager;
        this.clear = clear;
        this.newList = newList;
        this.saveInDB = saveInDB;
    }

    @Override
    public final void operate(
    final Map<String, MGOnlineContentsListItem> map,
    final Map<String, MGOnlineContentsListItem> map2) {
        Collection<MGOnlineContentsListItem> collection = null;
        if (this.clear) {
            map.clear();
            map.putAll(this.newList);
            collection = map.values();
            for (final MGOnlineContentsListItem mgOnlineContentsListItem : collection) {
                mgOnlineContentsListItem.setCoverRenderer(this.manager.coverRenderer);
            }
        }
        // Without clear, collection is still null here, so the existing map's values are used.
        if (collection == null) {
            collection = map.values();
        }
        // The lock covers both the status pass and removeMissingDownloads, and the finally
        // releases it even if either one throws.
        this.manager.listReadLock.lock();
        try {
            final Iterator<MGOnlineContentsListItem> iterator2 = collection.iterator();
            while (iterator2.hasNext()) {
                this.manager.setItemStatus(iterator2.next(), this.saveInDB, false);
            }
            if (this.saveInDB) {
                this.manager.removeMissingDownloads(map);
            }
        } finally {
            this.manager.listReadLock.unlock();
        }
    }
}
