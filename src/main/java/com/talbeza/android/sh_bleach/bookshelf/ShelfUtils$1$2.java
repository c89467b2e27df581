/*
 * List runner that merges online contents IDs into the stored bookshelf contents for the owning
 * task's contentsId, reporting progress through that ShelfUtils$1 task. It loads the existing ID
 * list from the database, appends the IDs not yet present, and writes the merged list back with
 * one replace call.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.common.MGContentsManager$ContentsListOperationRunner;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ShelfUtils$1$2 implements MGContentsManager$ContentsListOperationRunner {
   final ShelfUtils$1 task;

   ShelfUtils$1$2(ShelfUtils$1 task) {
      this.task = task;
   }

   @Override
   public final int runOnList(List<MGOnlineContentsListItem> items) {
      // The first pair sets a max of -1 and the second sets the real size; onProgressUpdate
      // applies each pair as progress, then max.
      this.task.reportProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(-1)});
      int size = items.size();
      this.task.reportProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(size)});
      MGDatabaseManager databaseManager = this.task.application.getDatabaseManager();
      ArrayList<String> contents = databaseManager.loadBookshelfContents(this.task.contentsId);
      int count = 0;
      Iterator<MGOnlineContentsListItem> iterator = items.iterator();

      while(iterator.hasNext()) {
         MGOnlineContentsListItem item = iterator.next();
         // Skipping IDs already present means this merge adds no duplicates, including IDs that
         // repeat within items itself.
         if(!contents.contains(item.getContentsId())) {
            contents.add(item.getContentsId());
         }

         ++count;
         // Progress is reported on every tenth item; for 35 items it goes out at 10, 20 and 30,
         // and the call after the loop sends 35 of 35.
         if(count % 10 == 0) {
            this.task.reportProgress(new Integer[]{Integer.valueOf(count), Integer.valueOf(size)});
         }
      }

      this.task.reportProgress(new Integer[]{Integer.valueOf(count), Integer.valueOf(size)});
      // The last report has count equal to size, which switches the dialog to its save message
      // around the time of this write.
      databaseManager.replaceBookshelfContents(this.task.contentsId, contents);
      return 0;
   }
}
