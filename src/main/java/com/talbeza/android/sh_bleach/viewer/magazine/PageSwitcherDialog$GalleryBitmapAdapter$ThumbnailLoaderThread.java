/*
 * Background worker that decodes page thumbnails on demand. getView on the UI thread calls
 * enqueue, which puts each request at the head of a bounded list, so takeNext serves the newest
 * request first. run blocks in takeNext, then reads and decrypts the page file and decodes a
 * downsampled bitmap. It hands the bitmap to the adapter's addThumbnail and asks for a gallery
 * refresh. All queue access is synchronized on this thread object. requestStop wakes any waiter so
 * run can return; the dialog calls it from onStop and then joins.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import com.talbeza.android.sh_bleach.common.ContentsInfo;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.util.BitmapUtils$PatchInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

final class PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderThread extends Thread
{
    final PageSwitcherDialog$GalleryBitmapAdapter adapter;
    /**
     * Pending requests, newest at index 0, guarded by this object's monitor.
     */
    private final ArrayList<PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem> queue    = new ArrayList<PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem>();
    private volatile boolean stopped        = false;
    /**
     * Bound on pending requests. It starts at 5 and is raised from getView on the UI thread as
     * more gallery children appear, which is why it is volatile.
     */
    volatile int             maxQueueSize   = 5;

    PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderThread(PageSwitcherDialog$GalleryBitmapAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    private synchronized PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem takeNext()
    {
        // A loop is needed because an interrupt can end wait() with the queue still empty. stopped
        // is checked before and after each wait, so a stop request always ends the wait with null.
        while (queue.isEmpty())
        {
           if (stopped)
               return null;
           try {
               wait();
           } catch (InterruptedException e) {
           }
           if (stopped)
               return null;
        }
        PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem result = queue.get(0);
        queue.remove(result);

        return result;
    }

    public final synchronized void requestStop()
    {
        stopped = true;
        notifyAll();
    }

    public final synchronized void enqueue(PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem item, int displayMode)
    {
        // 処理待ちの同じ要求オブジェクトがある場合は、何もせずに戻る
        for (final PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem i : queue)
            if (i.position ==  item.position)
                return;
        // maxQueueSizeデータ数を超える場合は、最も表示位置から遠い要求オブジェクトを削除
        if (maxQueueSize <= queue.size())
        {
            // Distance is measured from the content index of the gallery's current selection. For
            // example, with center 10 and queued indices 12, 8 and 15, the distances are 2, 2 and
            // 5, so 15 is dropped. Only a strictly larger distance replaces the candidate, so on
            // ties the entry nearest the head, which is the newest, is the one removed.
            int centerAdapterPosition = adapter.toAdapterPosition(adapter.dialog.galleryView.getSelectedItemPosition(), displayMode);
            PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem furthestItem = queue.get(0);
            int furthestDistance  = Math.abs(furthestItem.position - centerAdapterPosition);
            for (PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem i : queue)
            {
                if (Math.abs(i.position - centerAdapterPosition) > furthestDistance)
                {
                    furthestDistance = Math.abs(i.position - centerAdapterPosition);
                    furthestItem = i;
                }
            }
            queue.remove(furthestItem);
        }
        // Inserted at the head so the page just requested by getView is decoded next; notifyAll
        // wakes takeNext.
        queue.add(0, item);
        notifyAll();
    }

    public final synchronized boolean isQueueEmpty()
    {
        return queue.isEmpty();
    }

    @Override
    public final void run()
    {
        for ( ; ; )
        {
            // Display mode is sampled before blocking in takeNext and later passed to addThumbnail
            // to locate the eviction center.
            int displayMode = adapter.dialog.activity.glSurfaceView.nativeGetDisplayMode();
            PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailLoaderItem item = takeNext();
            // takeNext returns null only after a stop request, so this check also keeps a null
            // item from being used.
            if (stopped)
                return;

            Bitmap bitmap = null;
            try
            {
                ContentsInfo info   = adapter.dialog.activity.purchaseManager6.getCurrentContentsInfo();
                byte[] key          = adapter.dialog.activity.getAppKey().getBytes();
                byte[] license      = MGContentsManager.readLicenseFile(info.contentId);
                String encFileName  = adapter.dialog.activity.purchaseManager6.getImagePath(item.position, 2);
                // A null path goes through the IOException handler, which logs it and drops the
                // request with no thumbnail.
                if (encFileName ==  null)
                    throw new IOException(new String("cannot read encfile"));
                byte[] enc;
                // Both calls must return true, and verifyContent runs only if addRecentPage did.
                // Otherwise the request is dropped with no thumbnail and no refresh.
                if (adapter.dialog.activity.addRecentPage(encFileName) && adapter.dialog.activity.verifyContent(encFileName))
                {
                    enc = MGFileManager.readFileBytes(encFileName);
                    if (enc ==  null)
                        throw new IOException(String.format("cannot load encfile", enc));
                    enc = MGNativeManager.decryptContentWithKey(enc, license, key);
                }
                else
                {
                    enc = null;
                }
                if (enc ==  null)
                {
                    continue;
                }

                BitmapFactory.Options orgSizeOptions = new BitmapFactory.Options();
                orgSizeOptions.inScaled               = false;
                orgSizeOptions.inJustDecodeBounds     = true;

                // The first pass decodes only the bounds into outWidth and outHeight, so the full
                // image is not allocated just to learn its size.
                BitmapFactory.decodeStream(new ByteArrayInputStream(enc), null, orgSizeOptions);

                // 表示サイズに近づける2のべき乗のサンプルサイズ
                int sample_size = (int) Math.pow(2, (int) Math.round(Math.log((double) adapter.dialog.itemSpacing / Math.max(orgSizeOptions.outHeight, orgSizeOptions.outWidth)) / Math.log(0.5)));

                // sample_size above is 2 raised to the rounded log base 2 of longest side over
                // itemSpacing. For example, itemSpacing 100 and a 1600 px side give a ratio of
                // 1/16, exponent 4 and sample size 16. A fresh stream is needed because the bounds
                // pass consumed the previous one.
                ByteArrayInputStream stream = new ByteArrayInputStream(enc);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize                  = sample_size;
                options.inScaled                      = false;
                // RGB_565 stores two bytes per pixel, half of ARGB_8888.
                options.inPreferredConfig             = Config.RGB_565;

                bitmap = BitmapFactory.decodeStream(new BitmapUtils$PatchInputStream(stream), null, options);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                continue;
            }

            // The thumbnail is keyed by the request's content index. addThumbnail may evict the
            // cached entry farthest from the current selection to make room.
            PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem thumbnail = new PageSwitcherDialog$GalleryBitmapAdapter$ThumbnailItem(adapter, item.position, bitmap);
            adapter.addThumbnail(thumbnail, displayMode);

            // Once requestStop has been called, the refresh is skipped and the loop ends.
            if (stopped)
                break;

            // requestRefresh posts only when the queue is empty, so a burst of decodes yields one
            // gallery redraw.
            adapter.requestRefresh();
        }
    }

    @Override
    public final void start()
    {
        // Clears any earlier stop flag before the thread begins running.
        stopped = false;
        super.start();
    }
}
