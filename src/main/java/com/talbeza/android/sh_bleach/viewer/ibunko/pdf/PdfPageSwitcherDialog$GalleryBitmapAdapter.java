/*
 * Supplies a Gallery with page thumbnails, one page or a two-page spread per cell. getPageNumber
 * turns a gallery position into the first page number of that cell, getPosition maps the other
 * way, and getCount derives the number of cells from the page count and the layout. getView looks
 * up cached bitmaps by page number and falls back to a shared placeholder, asking the dialog for a
 * thumbnail on each miss; it then draws the page labels and the selection overlay. The adapter
 * owns a low-priority loader thread that it starts in its constructor and that stopLoader ends.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.ibunko.BookPdf;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PdfPageSwitcherDialog$GalleryBitmapAdapter extends BaseAdapter {
  /**
   * Searched linearly by page number in getItem and emptied by clearThumbnails; both are
   * synchronized on the adapter.
   */
  private final List<PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem> thumbnails;
  private final LayoutInflater inflater;

  private final Context context;

  /**
   * Starts at 20 and grows in getView once the queue size needs more; it never shrinks.
   */
  private int cacheLimit = 20;
  private int queueCapacity = 5;
  /**
   * Decoded and scaled on first use, then reused for every missing page, so it keeps the thumbnail
   * size computed on that first call.
   */
  private Bitmap placeholderBitmap = null;
  /**
   * Lazily created ALPHA_8 overlays, one thumbnail wide and two thumbnails wide, used as the
   * selection frame image.
   */
  private Bitmap transparentBitmap = null;
  private Bitmap transparentPairBitmap = null;

  final PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderThread loaderThread;

  final PdfPageSwitcherDialog dialog;

  public PdfPageSwitcherDialog$GalleryBitmapAdapter(PdfPageSwitcherDialog dialog, Context context) {
    super();
    this.dialog = dialog;
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    thumbnails = new ArrayList<PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem>();
    loaderThread = new PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderThread(this);
    loaderThread.setPriority(Thread.MIN_PRIORITY);
    // The worker runs as soon as the adapter exists, so the owner must call stopLoader to end it.
    loaderThread.start();
  }

  /**
   * Example, pages to the left in double-page mode with a book loaded: position 3 becomes 3 * 2 =
   * 6, then 7 after the final increment. With pages to the right in single-page mode and 10 cells,
   * position 0 gives 10 and position 9 gives 1.
   */
  final int getPageNumber(int position, int layoutMode, BookInfo$PageDirection pageDirection) {
    int pageNumber = position;
    if (pageDirection == BookInfo$PageDirection.TO_RIGHT) {
      pageNumber = getCount() - pageNumber;
    }
    if (!dialog.singlePageMode && layoutMode == 1) {
      // Without a book, the first cells pair differently: to the left, position 1 stays 1 and
      // becomes page 2, while position 2 becomes (2 - 1) * 2 + 1 = 3.
      if (((BookPdf)dialog.pageView.contentOperator.book) == null && pageDirection == BookInfo$PageDirection.TO_LEFT) {
        if (1 < pageNumber) {
          pageNumber = (pageNumber - 1) * 2;
        }
      }
      else if (((BookPdf)dialog.pageView.contentOperator.book) == null && pageDirection == BookInfo$PageDirection.TO_RIGHT) {
        if (2 < pageNumber) {
          pageNumber = pageNumber * 2 - 2;
        }
      }
      else {
        pageNumber *= 2;
      }
    }
    if (pageDirection == BookInfo$PageDirection.TO_LEFT) {
      pageNumber += 1;
    }
    return pageNumber;
  }

  // Maps a page index to its 1-based gallery position.
  static int getPosition(PdfPageSwitcherDialog$GalleryBitmapAdapter adapter, int pageIndex, int layoutMode,
      BookInfo$PageDirection direction) {
    // Example, pages to the left in double-page mode with a book loaded: index 5 gives position 6,
    // halved to 3, so the caller selects gallery index 2, whose cell shows pages 5 and 6.
    int position;
    if (direction == BookInfo$PageDirection.TO_RIGHT) {
      position = adapter.getPageCount() - pageIndex;
    }
    else {
      position = pageIndex + 1;
    }
    double result;
    if (!adapter.dialog.singlePageMode && layoutMode != 0) {
      if (((BookPdf)adapter.dialog.pageView.contentOperator.book) == null && direction == BookInfo$PageDirection.TO_LEFT) {
        if (pageIndex > 0) {
          position += 2;
        }
      }
      else if (((BookPdf)adapter.dialog.pageView.contentOperator.book) == null && direction == BookInfo$PageDirection.TO_RIGHT
          && pageIndex == 0) {
        position += 1;
      }
      // Halving with ceil puts both pages of a spread in the same cell; for example, positions 5
      // and 6 both give 3.
      result = position / 2.0;
    }
    else {
      result = position;
    }
    return (int) Math.ceil(result);
  }

  final int getPageCount() {
    return dialog.pageView.contentOperator.pageNoManager.getPageCount();
  }

  public final void stopLoader() {
    loaderThread.requestStop();
    try {
      // Blocks the caller until run returns; if the wait is interrupted, the error is printed and
      // the method returns anyway.
      loaderThread.join();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Without force, the refresh happens only when no thumbnail request is pending, which skips
   * repeated redraws while the loader still has work.
   */
  public final void notifyIfNeeded(boolean force) {
    if (force || loaderThread.isQueueEmpty()) {
      super.notifyDataSetChanged();
    }
  }

  public final synchronized void clearThumbnails() {
    thumbnails.clear();
  }

  /**
   * Example: 11 pages in double-page mode give 5.5, rounded up to 6 cells; with no book loaded the
   * extra 1 makes it 7.
   */
  @Override
  public synchronized int getCount() {
    double count = getPageCount();
    if (!dialog.singlePageMode && dialog.layoutMode != 0) {
      count /= 2.0;
      if (((BookPdf)dialog.pageView.contentOperator.book) == null) {
        count += 1;
      }
    }
    return (int) Math.ceil(count);
  }

  /**
   * Takes a page number, not a gallery position, and returns null when that page has no cached
   * bitmap.
   */
  @Override
  public synchronized Object getItem(int pageNumber) {
    Bitmap bitmap = null;
    for (PdfPageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem item : thumbnails) {
      if (item.pageNumber == pageNumber) {
        bitmap = item.bitmap;
        break;
      }
    }
    return bitmap;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Cells are inflated without a parent and refilled when the Gallery passes one back for reuse.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.ibunko_pdf_page_switcher_item, null);
    }
    // While the activity is finishing, the cell is returned without loading any bitmaps or labels.
    if (dialog.activity.isFinishing()) {
      return convertView;
    }
    ImageView imageViewLeft = (ImageView) convertView.findViewById(R.id.bitmapLeft);
    ImageView imageViewRight = (ImageView) convertView.findViewById(R.id.bitmapRight);
    ImageView imageViewSelection = (ImageView) convertView.findViewById(R.id.selection);
    TextView textViewLeft = (TextView) convertView.findViewById(R.id.leftPageNumber);
    TextView textViewRight = (TextView) convertView.findViewById(R.id.rightPageNumber);
    int layoutMode = dialog.layoutMode;
    boolean isSinglePage = dialog.singlePageMode
                           && layoutMode == 1;
    int density = ScreenUtils.getDensityDpi(context);
    // The right-hand views are hidden and set to null, and later steps test that null to choose
    // single-page handling.
    if (isSinglePage && imageViewRight != null && textViewRight != null) {
      imageViewRight.setVisibility(View.GONE);
      textViewRight.setVisibility(View.GONE);
      imageViewRight = null;
      textViewRight = null;
    }

    BookInfo$PageDirection pageDirection = dialog.bookInfo.pageDirection;
    int pageNumber = getPageNumber(position, layoutMode, pageDirection);
    if (!dialog.singlePageMode
        && layoutMode == 1) {
      // Without a book, a cell starting at page 1 or 2 shows one page only.
      if (((BookPdf)dialog.pageView.contentOperator.book) == null && pageNumber <= 2) {
        imageViewRight.setVisibility(View.GONE);
        textViewRight.setVisibility(View.GONE);
        imageViewRight = null;
        textViewRight = null;
      }
    }

    SizeF size = dialog.getPageSize();
    int pageWidth  = size.ceilWidth();
    int pageHeight = size.ceilHeight();
    double scale;
    int thumbnailHeightAfterScaling;
    // The longer side of the page gets thumbnailSize and the shorter side is scaled down: for a
    // 600 by 800 page and thumbnailSize 120, the height is 120 and the width is round(120 / (800 /
    // 600)) = 90. A 0 by 0 page, as returned without a book, passes both >= checks and gets a
    // square thumbnail with no division.
    if (pageHeight >= pageWidth) {
      thumbnailHeightAfterScaling = dialog.thumbnailSize;
    } else {
      scale = (double)pageWidth / (double)pageHeight;
      thumbnailHeightAfterScaling = (int) Math.round((double)dialog.thumbnailSize / scale);
    }
    int thumbnailWidthAfterScaling;
    if (pageWidth >= pageHeight) {
      thumbnailWidthAfterScaling = dialog.thumbnailSize;
    } else {
      scale = (double)pageHeight / (double)pageWidth;
      thumbnailWidthAfterScaling = (int) Math.round((double)dialog.thumbnailSize / scale);
    }

    Bitmap contents = (Bitmap) getItem(pageNumber);
    if (contents == null) {
      if (placeholderBitmap == null) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the resource at its own pixel size, so createScaledBitmap alone
        // sets the final size; RGB_565 stores two bytes per pixel.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_page_switcher_placeholder, options);
        placeholderBitmap = Bitmap.createScaledBitmap(bitmap, thumbnailWidthAfterScaling, thumbnailHeightAfterScaling, true);
      }
      contents = placeholderBitmap;
      // Every miss asks the dialog for a thumbnail; the placeholder stays until a later refresh
      // finds a cached bitmap for that page.
      PdfPageSwitcherDialog.requestThumbnail(dialog);
    }
    imageViewLeft.setAdjustViewBounds(true);
    imageViewLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
    contents.setDensity(density);
    imageViewLeft.setImageBitmap(contents);

    boolean supportDuobleImage = false;
    if (imageViewRight != null) {
      int adjacentPage;
      // The neighbour is the next page when pages run to the left and the previous page otherwise,
      // the same rule the right-hand label uses.
      if (dialog.bookInfo.pageDirection == BookInfo$PageDirection.TO_LEFT) {
        adjacentPage = pageNumber + 1;
      } else {
        adjacentPage = pageNumber - 1;
      }
      contents = (Bitmap) getItem(adjacentPage);
      if (contents == null) {
        if (placeholderBitmap == null) {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inScaled = false;
          options.inPreferredConfig = Bitmap.Config.RGB_565;
          Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_page_switcher_placeholder, options);
          placeholderBitmap = Bitmap.createScaledBitmap(bitmap, thumbnailWidthAfterScaling, thumbnailHeightAfterScaling, true);
        }
        contents = placeholderBitmap;
        PdfPageSwitcherDialog.requestThumbnail(dialog);
      }
      supportDuobleImage = true;

      imageViewRight.setAdjustViewBounds(true);
      imageViewRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
      contents.setDensity(density);
      imageViewRight.setImageBitmap(contents);

      PdfPageSwitcherDialog.requestThumbnail(dialog);
      imageViewRight.setVisibility(View.VISIBLE);
      textViewRight.setVisibility(View.VISIBLE);
    }

    // The overlay is sized to cover one thumbnail or a pair, matching the number of images this
    // cell shows.
    if (imageViewRight == null) {
      if (transparentBitmap == null) {
        transparentBitmap = Bitmap.createBitmap(thumbnailWidthAfterScaling, thumbnailHeightAfterScaling, Bitmap.Config.ALPHA_8);
        transparentBitmap.setDensity(density);
      }
    }
    else {
      if (transparentPairBitmap == null) {
        transparentPairBitmap = Bitmap.createBitmap(thumbnailWidthAfterScaling * 2, thumbnailHeightAfterScaling, Bitmap.Config.ALPHA_8);
        transparentPairBitmap.setDensity(density);
      }
    }
    imageViewSelection.setAdjustViewBounds(true);
    imageViewSelection.setScaleType(ImageView.ScaleType.FIT_CENTER);
    if (imageViewRight == null) {
      imageViewSelection.setImageBitmap(transparentBitmap);
    }
    else if (supportDuobleImage) {
      if (transparentBitmap == null) {
        transparentBitmap = Bitmap.createBitmap(thumbnailWidthAfterScaling, thumbnailHeightAfterScaling, Bitmap.Config.ALPHA_8);
        transparentBitmap.setDensity(density);
      }
      imageViewSelection.setImageBitmap(transparentPairBitmap);
    }
    else {
      imageViewSelection.setImageBitmap(transparentPairBitmap);
    }

    int padding = (int)context.getResources().getDimension(R.dimen.page_swicher_left_padding);
    convertView.setPadding(padding, 0, 0, 0);

    pageNumber = getPageNumber(position, layoutMode, pageDirection);
    String string = Integer.toString(pageNumber);
    textViewLeft.setText(string);
    if (imageViewRight != null && textViewRight!= null) {
      if (dialog.bookInfo.pageDirection == BookInfo$PageDirection.TO_LEFT) {
        ++pageNumber;
        string = Integer.toString(pageNumber);
        textViewRight.setText(string);
      } else {
        --pageNumber;
        string = Integer.toString(pageNumber);
        textViewRight.setText(string);
      }
    }
    int selectionVisibility = View.GONE;
    if (!dialog.singlePageMode
        && layoutMode == 1
        && textViewRight != null) {
      // The labels are parsed back into numbers and compared with the page view's target page, so
      // the frame appears on the cell that holds the current page, on either side of a spread.
      if (dialog.pageView.contentOperator.targetPage == Integer.parseInt(textViewLeft.getText().toString())
        || dialog.pageView.contentOperator.targetPage == Integer.parseInt(textViewRight.getText().toString())) {
        selectionVisibility = View.VISIBLE;
      }
    } else {
      if (dialog.pageView.contentOperator.targetPage == Integer.parseInt(textViewLeft.getText().toString())) {
        selectionVisibility = View.VISIBLE;
      }
    }
    imageViewSelection.setVisibility(selectionVisibility);

    // Example: 6 visible cells showing pairs give 12, so the loader's queue capacity becomes 12
    // and cacheLimit becomes 12 * 2 * 2 = 48. Neither value ever decreases.
    int size2 = dialog.gallery.getChildCount();
    if (imageViewRight != null) {
      size2 *= 2;
    }
    if (queueCapacity < size2) {
      queueCapacity = size2;
      loaderThread.queueCapacity = queueCapacity;
      size2 *= 2;
      if (imageViewRight != null) {
        size2 *= 2;
      }
      if (cacheLimit < size2) {
        cacheLimit = size2;
      }
    }

    return convertView;
  }
}
