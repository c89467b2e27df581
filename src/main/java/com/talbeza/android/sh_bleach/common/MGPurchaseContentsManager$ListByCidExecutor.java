/*
 * Fetches list data for a set of content ids as a FutureTask. Its run() starts the request, then
 * blocks on doneLatch until the result has been delivered. The reply, the database update and the
 * result notice all run as posts to handler, and the posted result runnable counts the latch down,
 * so one run() spans the whole request. cancelIfNotStarted and run() share the running and
 * cancelRequested flags under the executor's monitor, so only one of them goes ahead. setManagers
 * must be called before run(); otherwise run() reports -7 with L04.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.connect.ContentsListByCid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

class MGPurchaseContentsManager$ListByCidExecutor extends FutureTask<Void>
{
    // 処理結果を通知するためのハンドラ
    final Handler handler;

    /**
     * Set by setManagers; if it is null, run() ends with -7 and L04.
     */
    MGPurchaseContentsManager manager;

    /**
     * Set by setManagers and passed, with fileManager, to the ContentsListByCid request.
     */
    MGAccountManager accountManager;

    MGFileManager fileManager;

    private Context context;

    /**
     * Ids as given by the caller; run() filters them before the request, and the reply handler
     * filters them again.
     */
    private final List<String> contentsIds;

    final MGTaskManager$GetContentsListConnectionListener listener;

    /**
     * When true, the filter also keeps ids that already have an online item.
     */
    final boolean includeDownloaded;

    /**
     * Selects postUpdateDb over postUpdateDbWithMode when the reply is applied.
     */
    final boolean useBatchMode;

    /**
     * When true, a successful update also calls setItemStatus on each requested id that has an
     * online item.
     */
    final boolean refreshLibrary;
    /**
     * Count of one: released by the result runnable and awaited at the end of run().
     */
    final CountDownLatch doneLatch;


    /**
     * Set once run() passes its cancel check; read and written together with cancelRequested under
     * the executor's monitor.
     */
    boolean running;
    boolean cancelRequested;

    public MGPurchaseContentsManager$ListByCidExecutor(final Context context,  final List<String> contentsIdsArg, final MGTaskManager$GetContentsListConnectionListener listener, final boolean includeDownloaded,final boolean useBatchMode,final boolean refreshLibrary)
    {
        // The base task is a no-op because run() is overridden; the FutureTask base still supplies
        // cancel() and isCancelled().
        super(new MGPurchaseContentsManager$ListByCidExecutor$1(), null);

        // new Handler() binds to the looper of the constructing thread, so results are delivered
        // there. That thread must not be the one that runs run(), because run() waits for a
        // countDown posted to this handler.
        this.handler = new Handler();
        this.doneLatch = new CountDownLatch(1);

        running = false;
        cancelRequested = false;
        this.context = context;
        this.contentsIds = contentsIdsArg;
        this.listener = listener;
        this.includeDownloaded = includeDownloaded;
        this.useBatchMode = useBatchMode;
        this.refreshLibrary = refreshLibrary;
    }

    // 取得対象のcontentsIdsに絞り込んで返す
    final List<String> filterUndownloaded(final List<String> contentsIds)
    {
        final List<String> filteredIds = new ArrayList<String>();
        // Returns null if runOnContentsList returns nonzero; otherwise it returns the kept ids in
        // input order.
        int ret = MGPurchaseContentsManager.runOnContentsList(new MGPurchaseContentsManager$ListByCidExecutor$3(this, contentsIds, filteredIds));
        if (ret != 0)
        {
            return null;
        }
        return filteredIds;
    }

    // run() 開始前であればキャンセル扱いにして結果を通知する
    static void cancelIfNotStarted(final MGPurchaseContentsManager$ListByCidExecutor executor)
    {
        // Checking and setting cancelRequested under the executor's lock pairs with the lock in
        // run(). If run() already set running, nothing happens and run() reports on its own. A
        // repeated call also does nothing, so this method posts at most one cancel notice.
        synchronized (executor) {
            if (executor.running || executor.cancelRequested) {
                return;
            }
            executor.cancelRequested = true;
        }
        // The notice is posted outside the lock; its runnable also counts down doneLatch, although
        // no run() is waiting in this case.
        executor.notifyResult(executor.listener, -7, "L04");
    }

    /**
     * Static injector for the three collaborators. run() requires manager to be non-null, and
     * accountManager and fileManager go to the request object.
     */
    static void setManagers(final MGPurchaseContentsManager$ListByCidExecutor executor, final MGPurchaseContentsManager manager, final MGAccountManager accountManager, final MGFileManager fileManager)
    {
        executor.manager = manager;
        executor.accountManager = accountManager;
        executor.fileManager = fileManager;
    }

    final void notifyResult(final MGTaskManager$GetContentsListConnectionListener listener, final int errorCode, final String message)
    {
        // Posting rather than calling keeps every listener callback on the handler's thread, even
        // when the call comes from run() on a worker thread.
        handler.post(new MGPurchaseContentsManager$ListByCidExecutor$4(this, listener, errorCode, message));
    }

    @Override
    public void run()
    {
        // If cancelIfNotStarted got here first, run() returns without a notice, since that method
        // already posted one, and the latch is not awaited.
        synchronized (this) {
            if (cancelRequested) {
                return;
            }
            running = true;
        }
        // Missing manager or ids is reported as -7 with L04, the same as a cancel.
        if (manager == null || this.contentsIds == null)
        {
            Log.e("PUBLIS", "MGPurchaseContentsManager ListByCidExecutor#run() end. can not run without necessary data");
            notifyResult(this.listener, -7, "L04");
            return;
        }

        // isCancelled() is true once cancel() has been called on this task, for example by the sub
        // handler's cancelAll.
        if (isCancelled())
        {
            notifyResult(this.listener, -7, "L04");
            return;
        }

        List<String> ids = this.contentsIds;
        MGTaskManager$GetContentsListConnectionListener getListener = this.listener;

        // The JSON listener keeps the unfiltered ids, so the reply handler can filter again and
        // refresh statuses.
        MGPurchaseContentsManager$ListByCidExecutor$2 getContentsListJsonListener = new MGPurchaseContentsManager$ListByCidExecutor$2(this, getListener, ids);
        List<String> filteredIds = filterUndownloaded(ids);

        // When every id is filtered out, no request is sent. The success notice still counts down
        // the latch, so the await below returns.
        if (filteredIds.isEmpty())
        {
            // フィルタ後に対象のコンテンツIDが残っていない場合は、成功を返す
            notifyResult(getListener, 0, "000");
        }
        else
        {
            ContentsListByCid contentsListByCid = new ContentsListByCid(context, this.accountManager, this.fileManager, null);
            // Each request writes under LIST_BY_CID_JSON_DIR in a subfolder named by a random
            // UUID, so concurrent requests get distinct paths.
            contentsListByCid.loadByCid(filteredIds, getContentsListJsonListener, MGPurchaseContentsManager.LIST_BY_CID_JSON_DIR + UUID.randomUUID().toString());
        }
        try
        {
            // Blocks this worker thread until the posted result runnable counts down, keeping the
            // task busy for the whole request; an interrupt ends the wait with only a printed
            // stack trace.
            doneLatch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

    }
}
