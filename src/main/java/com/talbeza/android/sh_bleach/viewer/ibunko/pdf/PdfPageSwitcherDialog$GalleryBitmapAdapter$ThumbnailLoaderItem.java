/*
 * Names a single page number queued for the thumbnail loader.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.pdf;

class PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem
{
  int pageNumber;
}
