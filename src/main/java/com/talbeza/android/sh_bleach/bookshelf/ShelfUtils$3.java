/*
 * Worker that adds eligible contents IDs to the main bookshelf and reports a ShelfUtils$Result to
 * an optional listener. Holding a lock on ShelfUtils.class, it loads the main shelf's IDs and
 * filters the requested IDs against online item state and the shelf. It then saves download dates
 * for the new IDs and writes the combined list back to the shelf. The listener is called after the
 * lock is released, on this worker thread, with RESULT_OK_NOUPDATE when nothing was added and
 * RESULT_OK otherwise.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.util.Pair;

import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem.ContentsType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class ShelfUtils$3 implements Runnable {
   final List contentsIds;
   final MGDatabaseManager databaseManager;
   final ShelfUtils$AddToBookshelvesResultListener listener;

   ShelfUtils$3(List contentsIds, MGDatabaseManager databaseManager, ShelfUtils$AddToBookshelvesResultListener listener) {
      this.contentsIds = contentsIds;
      this.databaseManager = databaseManager;
      this.listener = listener;
   }

   @Override
   public final void run() {
      ShelfUtils$Result result = ShelfUtils$Result.RESULT_NG;
      // Locking on ShelfUtils.class makes concurrent addToBookshelves threads take turns, so no
      // two runs read and rewrite the shelf list from the same snapshot.
      synchronized(ShelfUtils.class) {
         BookshelfDB.getInstance();
         Bookshelf mainShelf = BookshelfDB.getMainShelf();
         ArrayList<String> shelfIds = mainShelf.loadBookIds();
         ArrayList<Pair> added = new ArrayList<>();
         // knownIds starts as the current shelf contents and grows with each accepted ID, so an ID
         // repeated in contentsIds is added only once.
         ArrayList<String> knownIds = new ArrayList<>(shelfIds);
         Date now = null;
         Iterator iterator = this.contentsIds.iterator();

         while(iterator.hasNext()) {
            String id = (String)iterator.next();
            MGOnlineContentsListItem item = MGContentsManager.getOnlineItem(id);
            // An ID with no online item is skipped without error; bulk_buying items and items
            // excluded from the shelf are never added.
            if(item != null && (item.isPurchased() || item.matchesStatusFlags(129)) && item.getContentsType() != MGOnlineContentsListItem.ContentsType.bulk_buying && !knownIds.contains(id) && !item.isExcludedFromShelf()) {
               Date date = item.getDownloadDate();
               Date fallback;
               if(date == null) {
                  // items without a date share one timestamp taken on first need
                  fallback = now;
                  if(now == null) {
                     fallback = new Date();
                  }

                  date = fallback;
               } else {
                  fallback = now;
               }

               knownIds.add(id);
               added.add(new Pair(id, date));
               // now carries the shared fallback Date on to later dateless items, and items that
               // have their own date leave it unchanged.
               now = fallback;
            }
         }

         // When nothing was added, which includes an empty contentsIds, the result is
         // RESULT_OK_NOUPDATE and nothing is written to the database.
         if(added.size() == 0) {
            result = ShelfUtils$Result.RESULT_OK_NOUPDATE;
         } else {
            // Dates are saved before the shelf list is updated; each Pair holds an ID and either
            // its download date or the shared fallback Date.
            this.databaseManager.saveShelfDates((List) added, "DOWNLOAD_DATE");
            BookshelfDB.getInstance();
            Bookshelf shelf = BookshelfDB.getMainShelf();
            ArrayList addedIds = new ArrayList();
            Iterator<Pair> pairs = added.iterator();

            while(pairs.hasNext()) {
               Pair pair = pairs.next();
               addedIds.add(pair.first);
            }

            // knownIds holds the old shelf IDs in their order followed by new IDs in request
            // order; shelf [a, b] plus request [c] gives [a, b, c].
            shelf.updateBookList(knownIds);
            result = ShelfUtils$Result.RESULT_OK;
         }

         if(result != ShelfUtils$Result.RESULT_OK) {
            ShelfUtils$Result adjusted = ShelfUtils$Result.RESULT_OK_NOUPDATE;
         }
      }

      // addToBookshelf passes a null listener, which skips this callback.
      if(this.listener != null) {
         this.listener.onResult(result);
      }

   }
}
