/*
 * Runs the user-dependency database write as one transaction and returns its result, which is the
 * update count or -1; the list argument is not used. sourceItems maps contents IDs to parsed
 * entries, and resultItems receives the items that changed.
 */
package com.talbeza.android.sh_bleach.common;

import java.util.List;
import java.util.Map;

class MGPurchaseContentsManager$16$2$1 implements MGContentsManager$ContentsListOperationRunner {
    final MGPurchaseContentsManager$16$2 outer;
    final Map sourceItems;
    final Map resultItems;

    MGPurchaseContentsManager$16$2$1(MGPurchaseContentsManager$16$2 outer,
                                     Map sourceItems, Map resultItems) {
      this.outer = outer;
      this.sourceItems = sourceItems;
      this.resultItems = resultItems;
    }

    @Override
    public final int runOnList(List<MGOnlineContentsListItem> contentsList) {
      return this.outer.owner.manager.databaseManager2.runInTransaction(new MGPurchaseContentsManager$16$2$1$1(this));
    }
}
