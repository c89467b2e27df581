/*
 * Synchronized map from string keys to Bitmaps with a size cap, where subclasses decide how to
 * evict through evictOldest.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class ShelfUtils$CoverCache {
   private final HashMap<String, Bitmap> entries = new HashMap<>();
   int maxSize = 10;

   protected abstract void evictOldest();

   public final synchronized Bitmap getBitmap(String key) {
      Bitmap bitmap = this.entries.get(key);
      if(bitmap == null) {
         bitmap = null;
      }

      return bitmap;
   }

   public final synchronized void putBitmap(String key, Bitmap bitmap) {
      // Eviction is considered only when a new key is added at the cap, and replacing an existing
      // key never evicts; with maxSize 10, the eleventh distinct key calls evictOldest before it
      // is stored.
      if(this.entries.size() >= this.maxSize && !this.entries.containsKey(key)) {
         this.evictOldest();
      }

      this.entries.put(key, bitmap);
   }

   public final synchronized void clear() {
      this.entries.clear();
   }

   public final synchronized void removeBitmap(String key) {
      this.entries.remove(key);
   }
}
