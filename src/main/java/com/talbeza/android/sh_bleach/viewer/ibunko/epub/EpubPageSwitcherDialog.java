/*
 * Shows a bottom-aligned dialog with a gallery of page thumbnails for the book in the page view
 * and moves the page view to a clicked page. The constructor fixes the thumbnail size from the
 * display's aspect ratio; onCreate builds the gallery with its adapter, selects the page view's
 * target page and installs the click listener and this object as selection listener. Thumbnails
 * are kept as soft references keyed by absolute page index, shared by the adapter and the
 * background load tasks, and one static handler runs the delayed load and selection-settling
 * tasks. Each selection change blocks clicks for 450 ms.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.epub;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.publis.PublisPageView;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.viewer.ibunko.PageSwitcherDialogInterface;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.WindowUtil;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dialog showing page thumbnails of an ePub book in a gallery to jump to a page.
 */
public class EpubPageSwitcherDialog extends Dialog implements AdapterView.OnItemSelectedListener,
        ViewSwitcher.ViewFactory, PageSwitcherDialogInterface {
    /**
     * True while a selection change of the gallery is settling; item clicks are ignored meanwhile.
     */
    boolean          selectionPending;

    /**
     * 0 when the gallery was built in portrait orientation, 1 in landscape.
     */
    int              orientationMode;
    final Context    context;
    final PublisPageView pageView;
    final BookInfo   bookInfo;
    private Bitmap   placeholderBitmap = null;
    /**
     * Size of a thumbnail.
     */
    final Size2D     pageSize;
    static final Handler handler = new Handler();

    final EpubPageSwitcherDialog$ViewHolderQueue holderQueue = new EpubPageSwitcherDialog$ViewHolderQueue();
    private Gallery  gallery;
    EpubPageSwitcherDialog$GalleryBitmapAdapter adapter;
    /**
     * Keyed by the absolute page index from toAbsolutePage; a concurrent map because
     * TaskLoadBitmap reads and writes it from background threads.
     */
    final ConcurrentHashMap<Integer, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();

    private final Runnable clearSelectionTask = new EpubPageSwitcherDialog$2(this);

    public EpubPageSwitcherDialog(ReaderActivity context, PublisPageView pageView, BookInfo bookInfo) {
        super(context);
        selectionPending = false;

        orientationMode  = 0;
        this.context  = context;
        this.pageView = pageView;
        this.bookInfo = bookInfo;
        MGDialogManager.registerDialog(this, context);
        // scale the base size by the aspect ratio of the display
        int base = context.getResources().getDimensionPixelSize(R.dimen.pagechange_dialog_item_base);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int dispWidth  = display.getWidth();
        int dispHeight = display.getHeight();

        int w;
        if (dispHeight >= dispWidth) {
            w = base;
        } else {
            // E.g. base 100 on a 1920 by 1080 display gives w = round(100 / 1.777...) = 56 and h =
            // 100; on 1080 by 1920 it gives w = 100 and h = 56, and a square display keeps both at
            // base.
            w = (int)Math.round((double)base / ((double)dispWidth / (double)dispHeight));
        }
        int h = base;
        if (dispWidth < dispHeight) {
            h = (int)Math.round((double)base / ((double)dispHeight / (double)dispWidth));
        }
        // Portrait passes h first and landscape w first, so both example displays give the same
        // argument pair, 56 then 100.
        pageSize = isPortrait()? new Size2D(h, w) : new Size2D(w, h);
    }

    /**
     * Converts a 1-based page number of the gallery into a page index of the page view.
     */
    final int toAbsolutePage(Integer pageNumber) {
        // E.g. page number 1 with a first page number of 3 gives index 3; isCached and the cache
        // lookups use this index as key.
        return pageNumber.intValue() + pageView.contentOperator.pageNoManager.getFirstPageNo() - 1;
    }

    final boolean isPortrait() {
        int o = context.getResources().getConfiguration().orientation;
        return o == Configuration.ORIENTATION_PORTRAIT;
    }

    final boolean isCached(Integer pageNumber) {
        int page = toAbsolutePage(pageNumber);
        // True only when an entry exists and its soft reference has not been cleared by the
        // garbage collector.
        return bitmapCache.containsKey(page) && bitmapCache.get(page).get() != null;
    }

    final Bitmap getPlaceholderBitmap() {
        // Decoded once and kept; inScaled false skips density scaling at decode, and the result is
        // scaled to the thumbnail width and height, so later callers share this one bitmap.
        if (placeholderBitmap == null) {
            int h  = pageSize.height;
            int w  = pageSize.width;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled       = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank_text, options);
            placeholderBitmap = Bitmap.createScaledBitmap(placeholderBitmap, w, h, true);
        }
        return placeholderBitmap;
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.configureWindow(getWindow(), true);

        int color = Color.TRANSPARENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(color));

        WindowManager.LayoutParams scdParams = getWindow().getAttributes();
        scdParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Width 0 here is overridden in show, which sets the window width to the display width
        // after the dialog is shown.
        scdParams.width = 0;
        scdParams.horizontalWeight = 1;
        scdParams.verticalWeight = 1;
        getWindow().setAttributes(scdParams);

        this.setCanceledOnTouchOutside(true);

        setContentView(R.layout.ibunko_page_switcher_for_epub);
        gallery = (Gallery)findViewById(R.id.ibunko_page_gallery);
        // Remembered so the click listener can ignore clicks once the orientation differs from the
        // one the gallery was built in.
        orientationMode = isPortrait()? 0 : 1;
        adapter = new EpubPageSwitcherDialog$GalleryBitmapAdapter(this, context);
        gallery.setAdapter(adapter);
        int page = pageView.contentOperator.targetPage - pageView.contentOperator.pageNoManager.getFirstPageNo();
        // page is 0-based; toPageNumber turns it into a 1-based number and minus 1 gives the
        // position, e.g. for TO_RIGHT with 10 pages page 0 gives 10 and thus position 9.
        gallery.setSelection(adapter.toPageNumber(page, bookInfo.pageDirection) - 1);
        gallery.setOnItemClickListener(new EpubPageSwitcherDialog$1(this));
        gallery.setOnItemSelectedListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        ImageViewUtil.releaseImages(gallery);
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        handler.removeCallbacks(clearSelectionTask);
        selectionPending = true;
        // postDelayed returns false when the message cannot be queued, and the flag is cleared
        // then so clicks are not blocked with no task left to clear it.
        if (!handler.postDelayed(clearSelectionTask, 450)) {
            selectionPending = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void show() {
        super.show();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int dispWidth  = display.getWidth();
        MGDialogManager.setWindowWidth(getWindow(), dispWidth);
    }
}
