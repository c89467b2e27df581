/*
 * Status test used by ShelfUtils$2 to pick shelf candidates. An item passes when it is purchased
 * or matchesStatusFlags(129) holds, which is the same test ShelfUtils$3 applies.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.ContentsStatusCheckable;

class ShelfUtils$2$1 implements MGOnlineContentsListItem.ContentsStatusCheckable {
   final ShelfUtils$2 runner;

   ShelfUtils$2$1(ShelfUtils$2 runner) {
      this.runner = runner;
   }

   @Override
   public final boolean check(MGOnlineContentsListItem item) {
      return item.isPurchased() || item.matchesStatusFlags(129);
   }
}
