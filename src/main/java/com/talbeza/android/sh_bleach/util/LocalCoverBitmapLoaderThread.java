/*
 * Worker thread that drains a queue of list positions, always taking the most recently added one
 * first. For each position it asks the listener for the item: if the cover file is cached it
 * decodes it into the owner's cache, evicting the entry farthest from the current position when
 * full; otherwise it registers a one-shot Observer on the item's CoverRenderer that re-requests
 * the position once that content id is reported. Every outcome is posted to the owner's
 * NotifyHandler as a what=1 message delayed by 200 ms, replacing any still pending, so a burst of
 * results collapses into the last one. When the loop ends, an END_TASK result is posted the same
 * way.
 */
package com.talbeza.android.sh_bleach.util;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader.CoverLoadResult;
import com.talbeza.android.sh_bleach.util.LocalCoverBitmapLoader.LocalCoverBitmapLoaderInterface;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 表紙のビットマップ画像をバックグラウンドで読み込みするスレッドクラス。
 */
final class LocalCoverBitmapLoaderThread extends Thread {
    private final MGFileManager fileManager;
    final LocalCoverBitmapLoader owner;
    private final LocalCoverBitmapLoaderInterface listener;
    private final ArrayList<Integer> requestQueue = new ArrayList<Integer>();
    /**
     * Starts true so takeNext returns -1 until start clears it.
     */
    private volatile boolean stopped = true;
    /**
     * Written from other threads under the owner's threadLock but read here under this thread's
     * monitor, so volatile is what makes new values visible.
     */
    volatile int cacheRange = 1;

    /**
     * コンストラクタ。
     * @param fileManager ファイルマネージャー。
     */
    LocalCoverBitmapLoaderThread(final LocalCoverBitmapLoader owner, final MGFileManager fileManager,
        final LocalCoverBitmapLoaderInterface listener) {
        super();
        this.owner = owner;
        this.fileManager = fileManager;
        this.listener = listener;
    }

    /**
     * スレッドを停止させる。
     */
    final synchronized void requestStop() {
        stopped = true;
        // Wakes takeNext from wait so it sees stopped and returns -1.
        notifyAll();
    }

    /**
     * ビットマップの読み込み要求をキューに追加する。
     * @param position リストに於ける対象コンテント位置。
     */
    final synchronized void enqueue(final int position) {
        // 既にリクエストされたコンテントか判定する
        for (final Integer requestPosition : requestQueue) {
            // The Integer is unboxed, so values are compared; a duplicate is ignored and keeps its
            // place rather than moving to the front.
            if (requestPosition == position) {
                return;
            }
        }
        // キューが上限を超えている場合は、現在位置から最も遠い要素を削除する
        if (cacheRange < requestQueue.size()) {
            int currentPosition;
            if (listener != null) {
                currentPosition = listener.getCurrentPosition();
            } else {
                currentPosition = 0;
            }
            // Worked example: cacheRange 2, queue [10, 11, 12], current position 5; distances are
            // 5, 6 and 7, so 12 is removed and a new request 4 gives [4, 10, 11]. Ties keep the
            // element nearer the front, and after insertion the queue holds at most cacheRange + 1
            // entries.
            int maxPositionInQueue = requestQueue.get(0);
            int maxPositionDifference = Math.abs(maxPositionInQueue - currentPosition);
            for (final int requestPosition : requestQueue) {
                if (Math.abs(requestPosition - currentPosition) > maxPositionDifference) {
                    maxPositionDifference = Math.abs(requestPosition - currentPosition);
                    maxPositionInQueue = requestPosition;
                }
            }
            // indexOf boxes the int and returns an index, so remove(int) removes by position in
            // the list, not by value.
            requestQueue.remove(requestQueue.indexOf(maxPositionInQueue));
        }
        // Adding at the front makes the newest request the next one taken.
        requestQueue.add(0, position);
        notifyAll();
    }

    /**
     * ビットマップの読み込み要求をキューから取り出す。
     * @return リストに於ける対象コンテント位置。無い場合は-1。
     */
    private synchronized int takeNext() {
        // Blocks until a request arrives or stop is requested; once stopped, it returns -1 even if
        // requests remain queued.
        int ret = -1;
        if (!stopped) {
            do {
                if (!requestQueue.isEmpty()) {
                    ret = requestQueue.get(0);
                    requestQueue.remove(0);
                    break;
                }
                try {
                    // Waiting inside the loop rechecks the queue after spurious wakeups and after
                    // an interrupt, which is only logged.
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!stopped);
        }
        return ret;
    }

    @Override
    public final void run() {
        int position = -1;
        // On exit, position is -1 if takeNext ended the loop, or the last taken position if
        // stopped was set after it returned; that value goes into the END_TASK pair.
        while ((position = takeNext()) != -1 && !stopped) {
            MGOnlineContentsListItem item = null;
            if (listener != null) {
                item = listener.getItem(position);
            }
            if (item == null) {
                // コンテントを取得できなかったので未読み込みを通知する
                if (owner.notifyHandler.hasMessages(1)) {
                    owner.notifyHandler.removeMessages(1);
                }
                final Message msg = Message.obtain(owner.notifyHandler, 1, new Pair<Integer, CoverLoadResult>(
                        Integer.valueOf(position), CoverLoadResult.COVER_UNLOADED));
                owner.notifyHandler.sendMessageDelayed(msg, 200L);
                continue;
            }
            if (item.isNotifyPending()) {
                // 再度読み込み要求を送る
                owner.requestCover(position);
            } else if (!CoverUtils.isCoverCached(item.contentsId)) {
                // 表紙が無い場合はダウンロードし終えたときに取得するようにする
                if (owner.getCoverObserver(item.contentsId) == null) {
                    // Copies captured by the anonymous observer below.
                    final int targetPosition = position;
                    final MGOnlineContentsListItem targetItem = item;
                    Observer o = new Observer() {
                        @Override
                        public void update(final Observable o, final Object arg) {
                            // The notification argument is cast to String and compared with this
                            // item's id; on a match the observer removes itself and requests the
                            // position again, when the cover should now be cached and go to the
                            // decode branch.
                            if (((String)arg).equals(targetItem.contentsId)) {
                                o.deleteObserver(this);
                                owner.requestCover(targetPosition);
                            }
                        }
                    };
                    CoverRenderer coverRenderer = (CoverRenderer)item.getCoverRenderer();
                    // With no renderer the observer is never called, yet it is still recorded
                    // below.
                    if (coverRenderer == null) {
                        Log.e("PUBLIS", "LocalCoverBitmapLoader:LocalCoverBitmapLoaderThread#run CoverRenderer is null! content id = " + item.contentsId);
                    } else {
                        coverRenderer.addObserver(o);
                    }
                    // Recording it lets release detach it and stops later requests for the same id
                    // from registering another observer.
                    synchronized (owner.observerLock) {
                        owner.coverObservers.put(item.contentsId, o);
                    }
                    item.getCoverBitmap(true); // 表紙を要求する: 描画側が表紙のダウンロードを積む
                }
            } else {
                // Decoding runs on this thread, keeping file reads and decoding off the listener's
                // thread.
                final Bitmap bitmap = CoverUtils.decodeCoverFile(item.contentsId);
                if (bitmap == null) {
                    if (owner.notifyHandler.hasMessages(1)) {
                        owner.notifyHandler.removeMessages(1);
                    }
                    final Message msg = Message.obtain(owner.notifyHandler, 1, new Pair<Integer, CoverLoadResult>(
                            Integer.valueOf(position), CoverLoadResult.COVER_UNLOADED));
                    owner.notifyHandler.sendMessageDelayed(msg, 200L);
                    continue;
                }
                // Without a listener the capacity is 0, so eviction is attempted before every
                // insertion.
                int cacheMaxSize = 0;
                int currentPosition = 0;
                if (owner.listener != null) {
                    cacheMaxSize = owner.listener.getCacheCapacity();
                    currentPosition = owner.listener.getCurrentPosition();
                }
                synchronized (owner.cacheLock) {
                    // Worked example: capacity 3, cache {2, 5, 9}, current 4, loading 6; distances
                    // are 2, 1 and 5, so 9 is removed and 6 is added, giving {2, 5, 6}. Entries at
                    // distance 0 are never chosen, and with none farther the removal of -1 removes
                    // nothing.
                    if (owner.bitmapCache.size() >= cacheMaxSize) {
                        int maxPositionInCache = -1;
                        int maxPositionDifference = 0;
                        for (final int cachePosition : owner.bitmapCache.keySet()) {
                            if (Math.abs(cachePosition - currentPosition) > maxPositionDifference) {
                                maxPositionInCache = cachePosition;
                                maxPositionDifference = Math.abs(cachePosition - currentPosition);
                            }
                        }
                        // Boxing selects remove(Object), removing by key.
                        owner.bitmapCache.remove(Integer.valueOf(maxPositionInCache));
                    }
                    owner.bitmapCache.put(Integer.valueOf(position), bitmap);
                }
                // 遅延させて通知する。
                if (owner.notifyHandler.hasMessages(1)) {
                    owner.notifyHandler.removeMessages(1);
                }
                final Message msg = Message.obtain(owner.notifyHandler, 1, new Pair<Integer, CoverLoadResult>(
                        Integer.valueOf(position), CoverLoadResult.COVER_LOADED));
                owner.notifyHandler.sendMessageDelayed(msg, 200L);
            }
        }
        // 遅延させて通知する。
        if (owner.notifyHandler.hasMessages(1)) {
            owner.notifyHandler.removeMessages(1);
        }
        final Message msg = Message.obtain(owner.notifyHandler, 1, new Pair<Integer, CoverLoadResult>(
                Integer.valueOf(position), CoverLoadResult.END_TASK));
        owner.notifyHandler.sendMessageDelayed(msg, 200L);
    }

    @Override
    public final void start() {
        // stopped is cleared before the thread begins, so its first takeNext cannot see the
        // initial true value and exit at once.
        stopped = false;
        super.start();
    }
}
