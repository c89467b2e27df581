/*
 * Fetches the contents list for one sequel id as a FutureTask. Its run() sends the request, then
 * waits on doneLatch until the result notice posted to handler has run. Reply handling, the
 * database update and the listener callback all run as posts to that handler. The running and
 * cancelRequested flags, changed only under the executor's monitor, let only one of run() and
 * cancelIfNotStarted go ahead. The constructor takes no arguments, so manager, accountManager,
 * sequelId and the other fields must be assigned before run().
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.connect.ContentsListBySequelId;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

class MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor extends FutureTask<Void>
{
    protected MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor()
    {
        // run() is overridden and does not use this base no-op; cancel() and isCancelled() still
        // work.
        super(new MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$1(), null);

        // Bound to the constructing thread's looper. run() must execute on another thread, since
        // it waits for a countDown posted here.
        handler = new Handler();
        doneLatch = new CountDownLatch(1);
        running = false;
        cancelRequested = false;
    }

    // run() 開始前であればキャンセル扱いにして結果を通知する
    static void cancelIfNotStarted(final MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor executor)
    {
        // Same handshake as run(): this proceeds only if run() has not started and no cancel was
        // recorded, so this notice is sent at most once and a later run() returns silently.
        synchronized (executor) {
            if (executor.running || executor.cancelRequested) {
                return;
            }
            executor.cancelRequested = true;
        }
        executor.notifyResult(executor.listener, -7, null, "L04");
    }

    final void notifyResult(final MGTaskManager$GetSequelContentsListListener listener, final int errorCode, final ArrayList<String> ids, final String message)
    {
        // Always posts, so the listener runs on the handler thread.
        handler.post(new MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$3(this, listener, errorCode, ids, message));
    }

    @Override
    public void run()
    {
        synchronized (this) {
            if (cancelRequested) {
                return;
            }
            running = true;
        }

        // Missing required fields end the task with -7, null ids and L04.
        if (manager == null || accountManager == null || sequelId == null)
        {
            Log.e("PUBLIS", "MGPurchaseContentsManager ListBySequelIdExecutor#run() end. can not run without necessary data");
            notifyResult(listener, -7, null, "L04");
            return;
        }

        // A cancel() made before this point ends the task at once with -7 and L04.
        if (isCancelled())
        {
            notifyResult(listener, -7, null, "L04");
            return;
        }

        String sequelId2 = this.sequelId;
        MGTaskManager$GetSequelContentsListListener listener2 = this.listener;

        MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2 getContentsListJsonListener = new MGPurchaseContentsManager$ListBySequelIdSubHandlerController$ListBySequelIdExecutor$2(this, listener2);

        ContentsListBySequelId contentsListBySequelId = new ContentsListBySequelId(context, accountManager, fileManager, sequelId2);
        // The reply JSON is written under LIST_BY_SEQUEL_ID_JSON_DIR in a folder named by a random
        // UUID, one per request.
        contentsListBySequelId.loadBySequelId(sequelId2, getContentsListJsonListener, MGPurchaseContentsManager.LIST_BY_SEQUEL_ID_JSON_DIR + UUID.randomUUID().toString());

        try
        {
            // Held until the result runnable counts down; an interrupt ends the wait with only a
            // printed stack trace.
            doneLatch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    // 処理結果を通知するためのハンドラ
    Handler handler;

    private Context context;

    MGPurchaseContentsManager manager;

    private MGAccountManager accountManager;

    private MGFileManager fileManager;

    /**
     * Required: if it is null, run() ends with -7 and L04.
     */
    private String sequelId;

    MGTaskManager$GetSequelContentsListListener listener;

    CountDownLatch doneLatch;

    /**
     * Selects postUpdateDb over postUpdateDbWithMode when the reply is applied.
     */
    boolean useBatchMode;

    /**
     * When set, a successful update also refreshes item status for the returned ids.
     */
    boolean refreshLibrary;

    /**
     * Read and written together with cancelRequested under the executor's monitor.
     */
    boolean running;

    boolean cancelRequested;
}
