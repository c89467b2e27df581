/*
 * Background thread that takes cover decode requests one at a time from a queue. For each request
 * it decodes the content's cover bitmap and hands the bitmap, with its key, to the adapter's
 * cache, which then schedules a redraw. The loop ends when takeRequest returns null or the
 * volatile stopped flag is set.
 */
package com.talbeza.android.sh_bleach.store;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 大画像を読み込むスレッド
 */
public class SearchView$SearchCategoryListAdapter$CoverDecoder extends Thread {

    /** 親のアダプタ */
    SearchView$SearchCategoryListAdapter adapter;

    /** 大画像処理のキュー */
    private ArrayList<SearchView$SearchCategoryListAdapter$CoverDecodeRequest> queue =
            new ArrayList<SearchView$SearchCategoryListAdapter$CoverDecodeRequest>();

    /** 大画像処理を停止中かどうか */
    private volatile boolean stopped;

    /**
     * キューからデータを1つ抜き出す。{@link #queue}が空の場合は通知されるまで待つ。
     */
    private synchronized SearchView$SearchCategoryListAdapter$CoverDecodeRequest takeRequest() {
        SearchView$SearchCategoryListAdapter$CoverDecodeRequest result = null;
        if (!stopped) {
            if (queue.isEmpty()) {
                try {
                    // Waits on this thread object's monitor, releasing it while waiting. A notify
                    // or an interrupt ends the wait, and the interrupt is swallowed.
                    wait();
                } catch (InterruptedException e) {
                }
                // If a stop was requested during the wait, returning null makes run leave its
                // loop.
                if (stopped) {
                    return result;
                }
            }
            // Requests are served first in, first out, from the head of the list.
            result = queue.get(0);
            queue.remove(0);
        }
        return result;
    }

    /**
     * 大画像コンテンツを表示するための画像を取得する。
     */
    @Override
    public void run() {
        while (true) {
            SearchView$SearchCategoryListAdapter$CoverDecodeRequest request = takeRequest();
            // Checking stopped here as well ends the loop when a stop arrives after a request was
            // already taken; that request is dropped.
            if (request == null || stopped) {
                break;
            }
            Bitmap coverBitmap = request.contents.getCoverBitmap(false);
            SearchView$SearchCategoryListAdapter$CoverCacheItem cacheItem =
                    new SearchView$SearchCategoryListAdapter$CoverCacheItem(adapter, request.key,
                            coverBitmap);
            // addToCache locks the adapter and posts the refresh through the adapter's handler, so
            // the redraw runs on the handler's thread, not on this one.
            adapter.addToCache(cacheItem);
        }
    }

}
