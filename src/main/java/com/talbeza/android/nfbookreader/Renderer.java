/*
 * Base for page renderers. Subclasses supply page content, page size and bitmap rendering, while
 * this class keeps the view size and the single- or two-page mode set by setSize. lock is the
 * instance itself, so synchronizing on lock and on the renderer use the same monitor.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

import java.util.ArrayList;

public abstract class Renderer {
   public final Object lock = this;
   public ArrayList<Index> indexes = null;
   public int viewWidth;
   public int viewHeight;
   public boolean singlePage;

   public abstract Object getPageContent(int pageIndex);

   public int getPageCount() {
      return -1;
   }

   public final float getPageSideOffset(Renderer$PageSideType type, RectF pageSize) {
      // Only the right page of a two-page layout is offset: viewWidth 500 and a page 400 wide give
      // 1000 − 400 = 600, a null pageSize gives 500, and every other case gives 0.
      return !this.singlePage && type == Renderer$PageSideType.RIGHT?(pageSize == null?(float)this.viewWidth:this.viewWidth * 2 - pageSize.width()):0.0F;
   }

   public LinkTarget hitLink(int pageIndex, float x, float y) {
      return null;
   }

   public abstract boolean hasPage(int pageIndex);

   public abstract boolean isReady();

   public abstract boolean renderPage(PageBitmap bitmap, int pageIndex, Renderer$PageSideType sideType, float scale, RectF rect, Renderer$Align align);

   public final boolean setSize(int width, int height, boolean isSinglePage) {
      // A non-positive size returns false and leaves all three fields as they were.
      if(width > 0 && height > 0) {
         this.viewWidth = width;
         this.viewHeight = height;
         this.singlePage = isSinglePage;
         return true;
      } else {
         return false;
      }
   }

   public void onStart() {
   }

   public void onStop() {
   }

   public void onRelease() {
   }

   public abstract Size2D getPageSize(int pageIndex);
}
