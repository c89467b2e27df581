/*
 * Shows a bottom-docked dialog with a horizontal Gallery of thumbnails so the reader can jump to
 * another page of a PDF book. onCreate reads the double-spread preference, fixes layoutMode to 1,
 * creates the adapter and its running loader, and selects the cell holding the current page. A
 * click maps the cell to a page, stops the loader, moves the page view and dismisses; each
 * selection change opens a 450 ms window in which clicks are ignored. The handler, adapter and
 * loader all read this dialog's mode fields, gallery and pageView, and onStop stops the loader.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.pdf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookPdf;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.android.nfbookreader.publis.PublisPageView;
import com.talbeza.android.nfbookreader.rendering.ContentOperatorProxy;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.sh_bleach.viewer.ibunko.PageSwitcherDialogInterface;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.WindowUtil;

public class PdfPageSwitcherDialog extends Dialog implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, PageSwitcherDialogInterface {

    /**
     * The handler is created here, so its messages run on the thread that constructs the dialog.
     */
    public PdfPageSwitcherDialog(ReaderActivity activity, PublisPageView pageView, BookInfo bookInfo) {
      super(activity, R.style.page_switcher_theme);
      this.selectedPosition = -1;
      this.selectionPending = false;
      this.preferenceManager = null;
      this.layoutMode = 0;
      this.singlePageMode = false;
      this.handler = new PdfPageSwitcherDialog$PageSwicherHandler(this);
      this.resetSelectionRunnable = new Runnable() {
        @Override
        public void run() {
          selectionPending = false;
        }
      };
      this.activity = activity;
      this.context = activity;
      this.pageView = pageView;
      this.preferenceManager = PublisPreferenceManager.getInstance();
      this.bookInfo = bookInfo;
      // Pixel size given to the longer side of every thumbnail.
      thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.page_switcher_pdf_image_height);
      MGDialogManager.registerDialog(this, activity);
    }

    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    final ReaderActivity activity;
    private final Context context;
    /**
     * Stays 0 until onCreate sets it to 1; the adapter and the loader thread both read it.
     */
    int layoutMode;
    final PublisPageView pageView;
    final int thumbnailSize;
    final BookInfo bookInfo;
    final PdfPageSwitcherDialog$PageSwicherHandler handler;
    private final Runnable resetSelectionRunnable;
    /**
     * Written by the handler when it processes message code 2.
     */
    int selectedPosition;
    /**
     * True for 450 ms after each selection change; item clicks are ignored while it is set.
     */
    boolean selectionPending;
    PdfPageSwitcherDialog$GalleryBitmapAdapter adapter;
    boolean singlePageMode;
    private PublisPreferenceManager preferenceManager;
    Gallery gallery;

    /**
     * Sets the window to the full width of the default display; show calls it once the window
     * exists.
     */
    final void adjustWindowWidth() {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display d = wm.getDefaultDisplay();

      Window window = getWindow();
      MGDialogManager.setWindowWidth(window, d.getWidth());
    }

    final boolean checkDocument() {
      if (((BookPdf)pageView.contentOperator.book) == null) {
      }
      return false;
    }

    /**
     * Returns a zero size when the content operator has no book, which getView turns into square
     * thumbnails; otherwise every page uses the same default size.
     */
    final SizeF getPageSize() {
      if (((BookPdf)pageView.contentOperator.book) == null) {
        return new SizeF(0, 0);
      }
      else {
        return BookPdf.getDefaultSize();
      }
    }

    // True when the double-page layout is active and the page view has no empty sheet.
    static boolean canSwitchPage(PdfPageSwitcherDialog dialog) {
      dialog.checkDocument();
      return dialog.layoutMode == 1 && !dialog.pageView.contentOperator.hasEmptySheet();
    }

    static void selectCurrentPage(PdfPageSwitcherDialog dialog) {
      // targetPage minus the first page number gives a 0-based index; getPosition returns a
      // 1-based position, hence the final minus one.
      int pageNumber = dialog.pageView.contentOperator.targetPage - dialog.pageView.contentOperator.pageNoManager.getFirstPageNo();
      dialog.gallery.setSelection(PdfPageSwitcherDialog$GalleryBitmapAdapter.getPosition(dialog.adapter, pageNumber,
          dialog.layoutMode, dialog.bookInfo.pageDirection) - 1);
    }

    static boolean requestThumbnail(PdfPageSwitcherDialog dialog) {
      ContentOperatorProxy contentOperator = dialog.pageView.contentOperator;
      return false;
    }

    // Computes the thumbnail size only; no bitmap is rendered.
    static Bitmap createThumbnail(PdfPageSwitcherDialog dialog) {
      if (((BookPdf)dialog.pageView.contentOperator.book) != null) {
        SizeF size = dialog.getPageSize();
        int pageWidth  = size.ceilWidth();
        int pageHeight = size.ceilHeight();
        if (pageWidth > 0 && pageHeight > 0) {
          if (pageHeight < pageWidth) {
            Math.round(dialog.thumbnailSize / ((double)pageWidth / pageHeight));
          }
          if (pageWidth < pageHeight) {
            Math.round(dialog.thumbnailSize / ((double)pageHeight / pageWidth));
          }
        }
      }
      return null;
    }

    /**
     * Supplies plain fit-center image views for a ViewSwitcher.
     */
    @Override
    public View makeView() {
      ImageView view = new ImageView(context);
      view.setScaleType(ImageView.ScaleType.FIT_CENTER);
      return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WindowUtil.setFullScreen(getWindow(), true);
      // Transparent background; the window is then anchored at the bottom centre with width 0,
      // which show later widens to the display width.
      getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
      params.width = 0;
      params.horizontalWeight= 1.0F;
      params.verticalWeight= 1.0F;
      getWindow().setAttributes(params);
      setCanceledOnTouchOutside(true);
      setContentView(R.layout.ibunko_pdf_page_switcher);
      gallery = (Gallery)findViewById(R.id.gallery);
      // A stored double-spread value of 0 means single-page mode.
      singlePageMode = (Integer)preferenceManager.getValue(R.string.setting_key_doublespread) == 0;
      checkDocument();
      // Must be set before the adapter is built, since its count, its positions and its loader all
      // depend on it.
      layoutMode = 1;
      adapter = new PdfPageSwitcherDialog$GalleryBitmapAdapter(this, context);
      gallery.setAdapter(adapter);
      // Same index-to-selection conversion as selectCurrentPage.
      int pageNumber = (pageView.contentOperator.targetPage - pageView.contentOperator.pageNoManager.getFirstPageNo());
      gallery.setSelection(PdfPageSwitcherDialog$GalleryBitmapAdapter.getPosition(adapter, pageNumber, layoutMode,
          bookInfo.pageDirection) - 1);
      gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (canSwitchPage(PdfPageSwitcherDialog.this) && !selectionPending) {
              // Example: if the cell maps to page 11 in a 10-page book, it is clamped to 10, and 0
              // or less becomes 1. The page view takes a 0-based page, hence position - 1.
              position = adapter.getPageNumber(position, layoutMode, bookInfo.pageDirection);
              int count = adapter.getPageCount();
              if (count < position) {
                position = count;
              } else if (position <= 0) {
                position = 1;
              }
              // The loader is stopped and joined before the page view moves to the 0-based page.
              synchronized (PdfPageSwitcherDialog.this) {
                adapter.stopLoader();
                pageView.moveToPage(position - 1);
              }
              dismiss();
            }
          }
      });
      gallery.setOnItemSelectedListener(this);
      // With nothing queued yet, message code 1 asks for a first refresh of the gallery.
      if (adapter.loaderThread.isQueueEmpty()) {
        adapter.dialog.handler.postMessage(1);
      }
    }

    @Override
    public void onDetachedFromWindow() {
      // Frees the gallery's images when the dialog leaves the window.
      ImageViewUtil.releaseImages(gallery);
      super.onDetachedFromWindow();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
      super.onWindowAttributesChanged(params);
    }

    @Override
    public void onNothingSelected(AdapterView <?> adapterview) {}

    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
      // Removing the pending reset first restarts the 450 ms window on each selection, so clicks
      // stay blocked until scrolling pauses.
      handler.removeCallbacks(resetSelectionRunnable);
      selectionPending = true;
      // If the reset cannot be posted, the flag is cleared at once so that clicks are not blocked
      // indefinitely.
      if (!handler.postDelayed(resetSelectionRunnable, 450L)) {
        Log.e("PUBLIS","PdfPageSwitcherDialog@onItemSelected post error");
        selectionPending = false;
      }
    }

    @Override
    protected void onStop() {
      super.onStop();
      // The loader thread is stopped and joined first; then pending refresh and selection messages
      // are dropped and the cached thumbnails are cleared.
      adapter.stopLoader();
      handler.cancelMessage(1);
      handler.cancelMessage(2);
      adapter.clearThumbnails();
    }

  @Override
  public void show() {
    super.show();
    adjustWindowWidth();
  }
}
