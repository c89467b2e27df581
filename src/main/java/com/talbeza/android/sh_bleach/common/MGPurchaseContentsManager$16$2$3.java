/*
 * Applies setItemStatus with true and false to every changed item while holding the manager's list
 * write lock, which is released in finally even if a call throws. It always returns 0, so its
 * count carries no meaning.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;

class MGPurchaseContentsManager$16$2$3 implements MGContentsManager$ContentsListOperationRunner {
    final MGPurchaseContentsManager$16$2 parent;
    final Map items;

    MGPurchaseContentsManager$16$2$3(MGPurchaseContentsManager$16$2 parent, Map items) {
      this.parent = parent;
      this.items = items;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> contentsList) {
      this.parent.owner.manager.listWriteLock.lock();

      try {
          for (MGOnlineContentsListItem item : (Collection<MGOnlineContentsListItem>) this.items.values()) {
              this.parent.owner.manager.setItemStatus(item, true, false);
          }
      } finally {
          this.parent.owner.manager.listWriteLock.unlock();
      }

      return 0;
    }
}
