/*
 * List runner that appends to the caller's list the contentsId of each online item passing the
 * ShelfUtils$2$1 status test; it always returns 0.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.Iterator;
import java.util.List;

final class ShelfUtils$2 implements MGContentsManager$ContentsListOperationRunner {
   final List contentsIds;

   ShelfUtils$2(List contentsIds) {
      this.contentsIds = contentsIds;
   }

   @Override
   public final int runOnList(List<MGOnlineContentsListItem> items) {
      Iterator<MGOnlineContentsListItem> iterator = items.iterator();

      while(iterator.hasNext()) {
         MGOnlineContentsListItem item = iterator.next();
         // IDs are appended in list order, so an item repeated in items is added twice;
         // ShelfUtils$3 drops the repeats through its knownIds check.
         if(item.checkStatus(new ShelfUtils$2$1(this))) {
            this.contentsIds.add(item.contentsId);
         }
      }

      return 0;
   }
}
