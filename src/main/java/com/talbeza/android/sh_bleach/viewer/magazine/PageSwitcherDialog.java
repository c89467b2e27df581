/*
 * Bottom-docked dialog that lets the reader pick a page from a horizontal Gallery of thumbnails.
 * onCreate sets up the window and creates the adapter, which starts the loader thread. It then
 * selects the current page, wires item clicks to a page change, and in streaming mode registers an
 * observer that requests a refresh. Each selection change blocks clicks for 450 ms. onStop stops
 * and joins the loader thread, drops pending messages and the observer, and empties the thumbnail
 * cache.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.WindowUtil;

public class PageSwitcherDialog extends Dialog implements ViewSwitcher.ViewFactory, AdapterView.OnItemSelectedListener
{
    private final Context context;
    /**
     * Thumbnail target size in pixels. The adapter and loader divide it by a page's longest side
     * to choose a power-of-two sample size.
     */
    final int itemSpacing;
    private final int  refreshMessageId =  1;
    private final int  selectMessageId  =  2;

    final MGViewerActivity   activity;
    Gallery                  galleryView;
    final PageSwitcherDialog$PageSwicherHandler handler = new PageSwitcherDialog$PageSwicherHandler(this);
    PageSwitcherDialog$GalleryBitmapAdapter galleryAdapter;
    DataSetObserver          dataObserver  = null;
    /**
     * Gallery position recorded by handler message 2; it stays -1 until then.
     */
    int                      lastSelectedPosition  = - 1;
    /**
     * True for 450 ms after each selection change; while it is set, item clicks are ignored.
     */
    boolean                  suppressClick = false;
    /**
     * Copied from the preference in onCreate. When true, every gallery item is a single page
     * regardless of display mode.
     */
    boolean                  landscapeScroll  = false;
    
    private final Runnable clearSuppressTask = new Runnable()
    {
        @Override
        public void run()
        {
            suppressClick = false;
        }
    };

    public PageSwitcherDialog(MGViewerActivity activity)
    {
        super(activity, R.style.page_switcher_theme);
        this.activity = activity;
        this.context = activity;
        this.itemSpacing  = context.getResources().getDimensionPixelSize(R.dimen.page_gallery_item_spacing);
        MGDialogManager.registerDialog(this, activity);
    }

    final void updateWindowWidth()
    {
        Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The window width is set to the default display's width; show and handler message 2 both
        // call this.
        int windowWidth = disp.getWidth();
        MGDialogManager.setWindowWidth(getWindow(), windowWidth);
    }

    final void registerDataObserver()
    {
        if (activity.isStreaming)
        {
            // ストリーミング時のみDialogでObserverを登録する
            dataObserver = new DataSetObserver()
            {
                public void onChanged()
                {
                    galleryAdapter.requestRefresh();
                }
            };
            activity.streamingObserver.registerObserver(dataObserver);
        }
    }

    @Override
    public View makeView()
    {
        ImageView i = new ImageView(context);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return i;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WindowUtil.configureWindow(getWindow(), true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The width of 0 here is replaced by updateWindowWidth once the dialog is shown.
        params.width   = 0;
        params.horizontalWeight = 1.0F;
        params.verticalWeight   = 1.0F;
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.page_gallery_dialog);

        galleryView  = (Gallery) findViewById(R.id.page_gallery);
        landscapeScroll  = activity.preference.mUseLandscapeScroll;
        int displayMode = activity.glSurfaceView.nativeGetDisplayMode();
        
        // set int pos only after new bitmap adapter!
        galleryAdapter = new PageSwitcherDialog$GalleryBitmapAdapter(this, context);
        // The selection is set only after the adapter is attached. In spread mode the current page
        // index is halved to a gallery position, so page 9 selects item 4.
        galleryView.setAdapter(galleryAdapter);
        if (landscapeScroll || displayMode ==  0)
            galleryView.setSelection(MGNativeManager.getCurrentPage());
        else
        	galleryView.setSelection(MGNativeManager.getCurrentPage() / 2);

        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // galleryのpositionをコンテンツ上のindexに変換してページ移動
                if (!suppressClick)
                {
                    int displayMode = activity.glSurfaceView.nativeGetDisplayMode();
                    // The gallery position is converted to a content index before the page change
                    // is scheduled, and the dialog closes right after.
                    position = galleryAdapter.toAdapterPosition(position, displayMode);
                    activity.glSurfaceView.handler.schedulePageChange(position, true);
                    dismiss();
                }
            }
        });

        // ストリーミング時のみ、Adapterの再描画メッセージを伝播
        registerDataObserver();

        galleryView.setOnItemSelectedListener(this);
    }

    @Override
    public void onDetachedFromWindow()
    {
        ImageViewUtil.releaseImages(galleryView);
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
    // 選択直後の一定時間はクリックを抑止する。同じものがあったらポストしない。
       handler.removeCallbacks(clearSuppressTask);
       // Any pending clear task is removed first, so the 450 ms window restarts from the latest
       // selection. If posting fails, the flag is reset at once so clicks stay usable.
       suppressClick = true;
       if (!handler.postDelayed(clearSuppressTask, 450))
          suppressClick = false;
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
        /* なにもしない */
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Loader threadを停止
        galleryAdapter.loaderThread.requestStop();
        try {
            // join blocks the calling thread until run returns, which can include waiting for a
            // decode in progress. Because the cache is cleared afterward, no thumbnail can be
            // added after clearThumbnails.
            galleryAdapter.loaderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        handler.cancelMessages(refreshMessageId);
        handler.cancelMessages(selectMessageId);
        if (dataObserver != null)
            activity.streamingObserver.unregisterObserver(dataObserver);

        galleryAdapter.clearThumbnails();
    }

    @Override
    public void onWindowAttributesChanged(android.view.WindowManager.LayoutParams params)
    {
        super.onWindowAttributesChanged(params);
    }
    
    @Override
    public void show()
    {
        super.show();
        // Once shown, the window is widened to the display width.
        updateWindowWidth();
    }
}
