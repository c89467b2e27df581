/*
 * Holds a cached thumbnail bitmap together with the page number it shows.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.pdf;

import android.graphics.Bitmap;

class PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem
{
  Bitmap bitmap;
  int pageNumber;
}
