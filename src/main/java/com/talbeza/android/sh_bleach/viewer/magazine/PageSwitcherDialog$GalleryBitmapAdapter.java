/*
 * Adapter behind the page-picker Gallery. Each item shows one page, or a two-page spread when
 * display mode is nonzero without landscape scroll, with page labels and a highlight on the page
 * currently open. getView maps a gallery position to a content index via toAdapterPosition and
 * looks it up through getItem. On a miss it shows a shared placeholder and enqueues a request on
 * the loader thread started in the constructor. That thread fills the cache through addThumbnail,
 * so cache access is synchronized on the adapter. Both the cache and the queue are bounded and
 * evict the entry farthest from the selection.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGNativeManager;

import java.util.ArrayList;
import java.util.List;

public class PageSwitcherDialog$GalleryBitmapAdapter extends BaseAdapter
{
    /*  確保される最大アイテム数。2 * 表示されるItemの数以上。
     *  GalleryBitmapAdapterを生成した時点でまだ表示されるItemの数が確定していない場合も
     *  あるので、生成時にはデフォルトの20を使う。
     */
    private int                                      maxItems      = 20;
    
    /**
     * galleryのposition→コンテンツ管理上の画像indexに変換
     * landscapeScroll または displayMode が0: positionをそのまま返す
     * それ以外(見開き表示): positionを2かけて返す(画像2枚分のindex)
     * @param position galleryのindex
     * @return imageId コンテンツ管理上のindex
     */
    int toAdapterPosition(int position, int displayMode)
    {
        // Example: gallery position 3 in spread mode maps to content index 6, and index 7 is its
        // right page.
        return (dialog.landscapeScroll || displayMode ==  0 ? position : position * 2);
    }
    /**
     * item positionから画面表示の頁index を返す
     * 画面表示向けなので1始まり
     * @param position galleryの選択ページindex
     * @return 1始まりの画面表示上のindex
     */
    private int getPageLabel(int position, int displayMode)
    {
        // Labels count down when pageDirection is nonzero and up otherwise, and a nonzero
        // coverType shifts them by one. With 20 pages, pageDirection nonzero and coverType 0,
        // single position 0 reads 20. In spread mode with coverType 1, position 2 reads 19 - 4 =
        // 15. Missing contents info gives 0.
        ContentsInfo info = dialog.activity.purchaseManager6.getCurrentContentsInfo();
        if (info ==  null)
            return 0;
        if (dialog.landscapeScroll || displayMode ==  0)
        {
            if (info.pageDirection !=  0)
            {
                if (info.coverType ==  0)
                    return info.numberOfPages - position;
                else
                    return info.numberOfPages - 1 - position;
            }
            else
            {
                if (info.coverType ==  0)
                    return position + 1;
                else
                    return position;
            }
        }
        else
        {
            if (info.pageDirection !=  0)
            {
                if (info.coverType ==  0)
                    return info.numberOfPages - 2 * position;
                else
                    return (info.numberOfPages - 1) - 2 * position;//先頭白紙の時のズレを治しておく
            }
            else
            {
                if (info.coverType ==  0)
                    return 2 * position + 1;
                else
                    return 2 * position;
            }
        }
    }

    private final Context                            context;
    private final LayoutInflater                     inflater;
    /**
     * Cached thumbnails keyed by content index, at most maxItems entries. getView reads them on
     * the UI thread and the loader thread writes them, so every access goes through a synchronized
     * method.
     */
    private final List<PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem>                thumbnails;
    private final int                                minItems      = 5;
    /**
     * Largest gallery child count seen, counted in images. When getView sees it grow, it raises
     * the loader queue bound and maxItems.
     */
    private int                                      knownChildCount = minItems;
    final PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderThread                      loaderThread;
    /**
     * Loading image scaled to thumbnail size. It is built lazily on the first cache miss and
     * reused for every missing page, and its density is copied onto the bitmaps shown.
     */
    private Bitmap      placeholderBitmap  = null;
    /**
     * ALPHA_8 backdrops for the highlight view, one page wide or two pages wide, each built once
     * on first need.
     */
    private Bitmap      blankSingleBitmap  = null;
    private Bitmap      blankDoubleBitmap  = null;

    final PageSwitcherDialog dialog;
    public PageSwitcherDialog$GalleryBitmapAdapter(PageSwitcherDialog dialog, Context context)
    {
        super();
        this.dialog = dialog;
        this.context    = context;
        this.inflater   = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.thumbnails = new ArrayList<PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem>();

        // The loader starts as soon as the adapter exists and runs at minimum thread priority.
        // PageSwitcherDialog.onStop stops and joins it.
        loaderThread = new PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderThread(this);
        loaderThread.setPriority(Thread.MIN_PRIORITY);
        loaderThread.start();
    }

    /**
     * Called from the loader thread and from the streaming observer. Posting through the dialog's
     * handler delivers the update as message 1, which calls refresh(false).
     */
    public final void requestRefresh()
    {
        if (loaderThread.isQueueEmpty()) // 読み込み要求オブジェクトが無い時だけ、更新メッセージを送る
            dialog.handler.postMessage(1);
    }

    public final  synchronized void addThumbnail(PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem thumbnail, int displayMode)
    {
        // maxItemデータ数を超える場合は、最も表示位置から遠いデータを削除
        if (thumbnails.size() >= maxItems)
        {
            // Same farthest-from-selection rule as the loader queue. For example, with the
            // selection at index 10, a cached index 30 (distance 20) goes before index 2 (distance
            // 8).
            int centerAdapterPosition = toAdapterPosition(dialog.galleryView.getSelectedItemPosition(), displayMode);
            PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem furthestThumbnail = thumbnails.get(0);
            int furthestDistance  = Math.abs(furthestThumbnail.position - centerAdapterPosition);
            for (PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem t : thumbnails)
            {
                if (Math.abs(t.position - centerAdapterPosition) > furthestDistance)
                {
                    furthestDistance = Math.abs(t.position - centerAdapterPosition);
                    furthestThumbnail = t;
                }
            }
            thumbnails.remove(furthestThumbnail);
        }

        // Nothing checks for an existing entry with the same index; getItem returns the first
        // match.
        thumbnails.add(thumbnail);
    }

    public final void refresh(boolean forceUpdate)
    {
        // Without forceUpdate the redraw waits while requests are still pending, so the last
        // requestRefresh of a batch triggers it.
        if (forceUpdate || loaderThread.isQueueEmpty())
        {
            // 強制時、またはすべての要求オブジェクトが処理済みなら、更新する
            super.notifyDataSetChanged();
        }
    }

    public final synchronized void clearThumbnails()
    {
        // onStop calls this after joining the loader thread, so no addThumbnail can follow it.
        thumbnails.clear();
    }

    public synchronized int getCount()
    {
        ContentsInfo info = dialog.activity.purchaseManager6.getCurrentContentsInfo();
        if (info ==  null)
            return 0;
        // Single mode counts every page, minus one when coverType is nonzero. Spread mode counts
        // pairs, so 21 pages give 10 items.
        if (dialog.landscapeScroll || dialog.activity.glSurfaceView.nativeGetDisplayMode() ==  0)
            if (info.coverType ==  0)
                return info.numberOfPages;
            else
                return info.numberOfPages - 1;
        else
            return info.numberOfPages / 2;
    }

    public synchronized Object getItem(int position)
    {
        // Position here is a content index, not a gallery position, because getView passes
        // toAdapterPosition results. A null return is what makes getView show the placeholder and
        // enqueue a load.
        for (PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem t : thumbnails)
        {
            if (t.position ==  position)
                return t.bitmap;
        }
        return null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ContentsInfo info = dialog.activity.purchaseManager6.getCurrentContentsInfo();

        // A recycled view is reused when the Gallery supplies one. A finishing activity or missing
        // contents info returns the view unfilled.
        View result = convertView != null ? convertView : inflater.inflate(R.layout.page_gallery_item, null);
        if (dialog.activity.isFinishing() || info ==  null)
            return result;

        ImageView left              = (ImageView) result.findViewById(R.id.page_image_left);
        ImageView right             = (ImageView) result.findViewById(R.id.page_image_right);
        ImageView view              = (ImageView) result.findViewById(R.id.page_selected);
        TextView  leftText          = (TextView)  result.findViewById(R.id.left_page_text);
        TextView  rightText         = (TextView)  result.findViewById(R.id.right_page_text);
        boolean isNextPageDisabled = false;
        int displayMode = dialog.activity.glSurfaceView.nativeGetDisplayMode();
        // Visibility is reset first because a recycled view may still carry GONE from an earlier
        // item.
        left.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        if (right != null)
            right.setVisibility(View.VISIBLE);
        if (rightText != null)
            rightText.setVisibility(View.VISIBLE);

        // In landscape scroll, display mode 1 still shows one page per item, so the right half is
        // hidden and nulled. Every later null check on right therefore means single-page layout.
        if ((dialog.landscapeScroll && displayMode == 1) && right != null && rightText != null)
        {
            right.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            rightText = null;
            right     = null;
        }
        // 左ページ
        Bitmap  leftBitmap   = (Bitmap) getItem(toAdapterPosition(position, displayMode));
        if (leftBitmap ==  null)
        {
            if (placeholderBitmap ==  null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled                      = false;
                options.inPreferredConfig             = Config.RGB_565;
                Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_anime, options);

                // 表示サイズに近づける2のべき乗のサンプルサイズ
                int sample_size = (int) Math.pow(2, (int) Math.round(Math.log((double) dialog.itemSpacing / Math.max(info.pageHeight, info.pageWidth)) / Math.log(0.5)));
                // The placeholder is sized to the page dimensions divided by the loader's
                // power-of-two sample size. For example, a 1200x1600 page with itemSpacing 100
                // gives sample size 16 and a 75x100 placeholder.
                placeholderBitmap = Bitmap.createScaledBitmap(tempBitmap, info.pageWidth / sample_size, info.pageHeight / sample_size, true);
            }

            //ここにいる時点でないんだからplaceHolder(loading)表示。
            //かつ即座に読み込みスレッドに投入
            leftBitmap = placeholderBitmap;

            PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem leftItem = new PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem(this, toAdapterPosition(position, displayMode));
            // enqueue ignores an index already queued, so repeated getView calls for the same
            // missing page do not pile up requests.
            loaderThread.enqueue(leftItem, displayMode);
        }

        left.setAdjustViewBounds(true);
        left.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Shown bitmaps take the placeholder's density, so loaded and loading images go through
        // FIT_CENTER with the same density.
        leftBitmap.setDensity(placeholderBitmap.getDensity());
        left.setImageBitmap(leftBitmap);
        
        if ((info.coverType ==  3 || info.coverType ==  2) && right ==  null && position ==  0)
        {
            // 単独表示の先頭ページで、coverTypeが2または3なら左側を隠す
            left.setVisibility(View.GONE);
        }

        if (right != null)
        {
            // 右ページ
            Bitmap rightBitmap = (Bitmap) getItem(toAdapterPosition(position, displayMode) + 1);
            // Same miss handling as the left page, keyed on the index after it.
            if (rightBitmap ==  null)
            {
                if (placeholderBitmap ==  null)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled                      = false;
                    options.inPreferredConfig             = Config.RGB_565;
                    Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_anime, options);

                    int sample_size = (int) Math.pow(2, (int) Math.round(Math.log((double) dialog.itemSpacing / Math.max(info.pageHeight, info.pageWidth)) / Math.log(0.5)));
                    placeholderBitmap = Bitmap.createScaledBitmap(tempBitmap, info.pageWidth / sample_size, info.pageHeight / sample_size, true);
                }

              //ここにいる時点でないんだからplaceHolder(loading)表示。
                //かつ即座に読み込みスレッドに投入
                rightBitmap = placeholderBitmap;
                PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem rightItem = new PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem(this, toAdapterPosition(position, displayMode) + 1);
                loaderThread.enqueue(rightItem, displayMode);
            }

            right.setAdjustViewBounds(true);
            right.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightBitmap.setDensity(placeholderBitmap.getDensity());
            right.setImageBitmap(rightBitmap);
            
            // If the page after this spread is disabled, the right half is hidden; otherwise a
            // disabled left index hides the left half. Either case switches the highlight to the
            // one-page backdrop.
            if (dialog.activity.pageManager.isDisablePage(toAdapterPosition(position, displayMode) + 2))
            {
                right.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                isNextPageDisabled = true;
            }
            else if (dialog.activity.pageManager.isDisablePage(toAdapterPosition(position, displayMode)))
            {
                left.setVisibility(View.GONE);
                leftText.setVisibility(View.GONE);
                isNextPageDisabled = true;
            }
        }
        if (right ==  null && blankSingleBitmap ==  null)
        {
            // 白紙の生成
            int sample_size = (int) Math.pow(2, (int) Math.round(Math.log((double) dialog.itemSpacing / Math.max(info.pageHeight, info.pageWidth)) / Math.log(0.5)));
            // Backdrops are one pixel larger than the thumbnail in each dimension. The spread
            // backdrop is two page widths wide, for example 2 * (75 + 1) = 152 by 101 for the page
            // above.
            blankSingleBitmap = Bitmap.createBitmap(info.pageWidth / sample_size + 1, info.pageHeight / sample_size + 1, Config.ALPHA_8);
            blankSingleBitmap.setDensity(placeholderBitmap.getDensity());
        }
        else if (right != null && blankDoubleBitmap ==  null)
        {
            // 見開き白紙の生成
            int sample_size = (int) Math.pow(2, (int) Math.round(Math.log((double) dialog.itemSpacing / Math.max(info.pageHeight, info.pageWidth)) / Math.log(0.5)));
            blankDoubleBitmap = Bitmap.createBitmap(2 * (info.pageWidth / sample_size + 1), info.pageHeight / sample_size + 1, Config.ALPHA_8);
            blankDoubleBitmap.setDensity(placeholderBitmap.getDensity());
        }
        
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (right ==  null)
        {
            // 白紙を表示（単独表示時）
            view.setImageBitmap(blankSingleBitmap);
        }
        else
        {
            if (isNextPageDisabled ==  true)
            {
                // 白紙を表示（見開き時に片側だけしか表示されないとき）
                if (blankSingleBitmap ==  null)
                {
                    // 白紙の生成
                    int sample_size = (int) Math.pow(2, (int) Math.round(Math.log((double) dialog.itemSpacing / Math.max(info.pageHeight, info.pageWidth)) / Math.log(0.5)));
                    blankSingleBitmap = Bitmap.createBitmap(info.pageWidth / sample_size + 1, info.pageHeight / sample_size + 1, Config.ALPHA_8);
                    blankSingleBitmap.setDensity(placeholderBitmap.getDensity());
                }

                view.setImageBitmap(blankSingleBitmap);
            }
            else
            {
                // 見開きの白紙を表示
                view.setImageBitmap(blankDoubleBitmap);
            }
        }
    
        // The highlight appears only on the item whose left content index equals the page
        // currently open in the native viewer.
        if (toAdapterPosition(position, displayMode) ==  MGNativeManager.getCurrentPage())
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);

        // Spread items and even single indices get left padding taken from
        // page_gallery_item_padding_right; odd single indices get none.
        if (right !=  null || toAdapterPosition(position, displayMode) % 2 ==  0)
            result.setPadding((int)context.getResources().getDimension(R.dimen.page_gallery_item_padding_right), 0, 0, 0);
        else
            result.setPadding(0, 0, 0, 0);

        leftText.setText(Integer.toString(getPageLabel(position, displayMode)));
        
        if( right != null && rightText !=null )
        {
            // The right label steps one away from the left in reading direction: one lower when
            // pageDirection is nonzero, one higher otherwise.
            if( info.pageDirection != 0)
                rightText.setText(Integer.toString(getPageLabel(position, displayMode) - 1));
            else
                rightText.setText(Integer.toString(getPageLabel(position, displayMode) + 1));
        }

        // Child count is converted to images on screen. For example, 4 spread children give 8,
        // which exceeds the initial 5, so the loader queue bound becomes 8 and maxItems becomes 8
        // * 2 * 2 = 32. Both bounds only grow.
        int newChildCount = dialog.galleryView.getChildCount();
        if (right != null)
        {
            // childCountを画像数に変換
            newChildCount *= 2;
        }
        if (knownChildCount < newChildCount)
        {
            knownChildCount = newChildCount;
            loaderThread.maxQueueSize = knownChildCount;
            // 読み込めるデータ数は表示数の 2倍までとする
            int allocateItemsNum = newChildCount * 2;
            if (right != null)
                allocateItemsNum *= 2;
            if (maxItems < allocateItemsNum)
                maxItems = allocateItemsNum;
        }

        return result;
    }
}
