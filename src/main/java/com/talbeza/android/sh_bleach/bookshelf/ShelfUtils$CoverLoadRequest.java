/*
 * Cover load job identified by key, id and variant, carrying a task that runs the given runnable
 * and then onRunnableEnd. equals and hashCode both use all three identity fields, so two requests
 * with the same key, id and variant match in lists and hash sets.
 */
package com.talbeza.android.sh_bleach.bookshelf;

public class ShelfUtils$CoverLoadRequest {
   private ShelfUtils$CoverLoadRequest$RunnableEndListener endListener = null;
   final Runnable task;
   private final String key;
   final int id;
   private final int variant;

   public ShelfUtils$CoverLoadRequest(String key, int id, int variant, Runnable runnable) {
      // The wrapper is created before the other fields are set, but it reads none of them until it
      // runs.
      this.task = new ShelfUtils$CoverLoadRequest$1(this, runnable);
      this.key = key;
      this.id = id;
      this.variant = variant;
   }

   final synchronized void onRunnableEnd() {
      if(this.endListener == null) {
      }

   }

   @Override
   public boolean equals(Object other) {
      boolean equal = false;
      if(other instanceof ShelfUtils$CoverLoadRequest) {
         ShelfUtils$CoverLoadRequest request = (ShelfUtils$CoverLoadRequest)other;
         // key must not be null, because both equals and hashCode call methods on it without a
         // check.
         if(this.id == request.id && this.variant == request.variant && this.key.equals(request.key)) {
            equal = true;
         }
      }

      return equal;
   }

   @Override
   public int hashCode() {
      // This uses the usual multiplier-31 combine; for key hash h, id 2 and variant 1, it gives
      // 31*(31*h+2)+1.
      int result = this.key.hashCode();
      result = 31 * result + this.id;
      result = 31 * result + this.variant;
      return result;
   }
}
