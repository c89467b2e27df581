package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.sh_bleach.sync.SyncManager;

import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Updates the contents list page by page (split order). Each page is fetched by $2, applied to
 * the alternate contents table through the UpdateDbSubHandler with $3 as listener, and the next
 * page is requested as soon as the current one has arrived. After the last page the user
 * dependent list is synced and the tables are switched ($3$1$1). Results go to the observers of
 * the purchase manager and to the reply. Only the cancel and done state of FutureTask is used.
 */
class MGPurchaseContentsManager$UpdateContentsListExecutor extends FutureTask<Void> {
    /** Result code while no final result has been reported. */
    private static final int RESULT_NONE = -2;

    final MGPurchaseContentsManager$GetConnectionReply reply;
    final Object updateLock;
    /** Page results and replies are delivered on the main looper. */
    final Handler handler;
    final MGPurchaseContentsManager$UpdateContentsListExecutor$UpdateContentsListExecutorHandler updateHandler;
    /** ETag of every page URL received in this run, stored only after the sync succeeded. */
    final HashMap<String, String> etagMap = new HashMap<String, String>();

    MGPurchaseContentsManager purchaseManager;
    SyncManager syncManager;
    MGDatabaseManager databaseManager;
    NetworkConnection networkConnection;
    /** Cached list version passed with each page request. */
    String requestUrl;
    /** File manager the page requests store their response bodies with. */
    MGFileManager requestOption;

    /** Set by cancel(); nothing is reported any more once it is set. */
    volatile boolean stopRequested = false;
    /** Set when a page changed the contents table. */
    volatile boolean contentsUpdated = false;

    /** Set by the first endUpdate: by a later call the cache may hold a user contents sync's own snapshot. */
    private final AtomicBoolean updateEnded = new AtomicBoolean();
    private boolean running = false;
    private boolean pendingUpdate = false;
    private boolean finished = false;
    private int resultCode = RESULT_NONE;
    private int pageCount = 1;
    private int requestedPageIndex = 0;
    private int nextPageIndex = 0;
    /** Pages received whose DB update has not reported yet. */
    private int pendingPages = 0;
    private MGPurchaseContentsManager$UpdateContentsListExecutor$2 task = null;

    MGPurchaseContentsManager$UpdateContentsListExecutor(MGPurchaseContentsManager$GetConnectionReply reply, Object updateLock) {
        super(new MGPurchaseContentsManager$UpdateContentsListExecutor$1(), null);
        this.reply = reply;
        this.updateLock = updateLock;
        this.handler = new Handler(Looper.getMainLooper());
        this.updateHandler = new MGPurchaseContentsManager$UpdateContentsListExecutor$UpdateContentsListExecutorHandler(this, Looper.getMainLooper());
    }

    /** Must be called before run(). */
    static void setManagers(MGPurchaseContentsManager$UpdateContentsListExecutor executor, MGPurchaseContentsManager manager,
                            SyncManager syncManager, MGDatabaseManager databaseManager, MGFileManager fileManager,
                            NetworkConnection networkConnection) {
        executor.purchaseManager = manager;
        executor.syncManager = syncManager;
        executor.databaseManager = databaseManager;
        executor.requestOption = fileManager;
        executor.networkConnection = networkConnection;
        executor.requestUrl = manager.getLastUpdate();
    }

    static void setRunning(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean running) {
        synchronized (executor) {
            executor.running = running;
        }
    }

    final synchronized boolean isRunning() {
        return this.running;
    }

    final int getResultCode() {
        return this.resultCode;
    }

    /** Starts with the first page; the request itself is sent from the main looper. */
    @Override
    public void run() {
        synchronized (this) {
            if (this.stopRequested || isCancelled()) {
                return;
            }
            this.running = true;
        }
        // The online list is in its updating state (refreshContentsList needs it) until endUpdate.
        MGContentsManager.onlineContentsCache.saveSnapshot();
        this.updateHandler.requestUpdate(true);
    }

    /** Stops the executor silently; the caller reports the result itself. */
    final void cancel() {
        this.stopRequested = true;
        cancel(false);
        MGPurchaseContentsManager$UpdateContentsListExecutor$2 current = this.task;
        if (current != null) {
            current.cancel(false);
        }
        finishExecution();
    }

    /** Cancels the executor and reports -7 to the observers and the reply. */
    static void abort(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        executor.cancel(false);
        MGPurchaseContentsManager$UpdateContentsListExecutor$2 current = executor.task;
        if (current != null) {
            // $2.onCancelled reports -7.
            current.cancel(false);
        } else {
            executor.handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$5(executor, -7, executor.reply, null));
        }
    }

    final int getRequestedPageIndex() {
        return this.requestedPageIndex;
    }

    final int getNextPageIndex() {
        return this.nextPageIndex;
    }

    final boolean hasPendingUpdate() {
        return this.pendingUpdate;
    }

    /** The user dependent sync is over and the switched table holds every page update. */
    final void onSyncFinished() {
        synchronized (this.updateLock) {
            this.contentsUpdated = false;
        }
        endUpdate();
    }

    /** Ends the updating state of the online list (as finishUpdateWithCode does), once. */
    final void endUpdate() {
        if (!this.updateEnded.getAndSet(true) && MGContentsManager.onlineContentsCache.hasSavedItems()
                && this.purchaseManager != null) {
            this.purchaseManager.scheduleSyncTask();
        }
    }

    /**
     * Called whenever a page result or a final result has been reported. The executor is done once
     * a final result was reported, it was stopped, or every page has been fetched and applied; it
     * then leaves the purchase manager.
     */
    final void finishExecution() {
        synchronized (this) {
            if (this.pendingPages > 0) {
                this.pendingPages--;
            }
            if (this.finished) {
                return;
            }
            boolean allApplied = this.pendingPages == 0 && this.task == null && this.nextPageIndex >= this.pageCount;
            if (!this.stopRequested && !isCancelled() && this.resultCode == RESULT_NONE && !allApplied) {
                return;
            }
            this.finished = true;
            this.running = false;
            if (this.resultCode == RESULT_NONE) {
                this.resultCode = 0;
            }
        }
        endUpdate();
        set(null);
        if (this.purchaseManager != null) {
            MGPurchaseContentsManager.clearUpdateContentsListExecutor(this.purchaseManager);
        }
    }

    /** Sets the number of pages the server reported. */
    static void setPageCount(MGPurchaseContentsManager$UpdateContentsListExecutor executor, int pageCount) {
        if (pageCount > 0) {
            executor.pageCount = pageCount;
        }
    }

    /**
     * A failed page: a recoverable error on the first try replies and asks for the page once more
     * ($6); any other code ends the update with that code ($5).
     */
    static void handlePageError(MGPurchaseContentsManager$UpdateContentsListExecutor executor, int errorCode,
                           MGConnectionManager$MGResponse response, boolean withRetry) {
        if (withRetry && MGConnectionManager.isRecoverableError(errorCode)) {
            executor.handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$6(executor, response, false));
        } else {
            executor.handler.post(new MGPurchaseContentsManager$UpdateContentsListExecutor$5(executor, errorCode, executor.reply, response));
        }
    }

    /** Reports the final result code to the observers and the reply, then finishes. */
    static void finishWithResult(MGPurchaseContentsManager$UpdateContentsListExecutor executor, int code,
                           MGPurchaseContentsManager$GetConnectionReply reply, MGConnectionManager$MGResponse response) {
        synchronized (executor) {
            if (executor.resultCode != RESULT_NONE) {
                return;
            }
            executor.resultCode = code;
        }
        boolean success = code == 0 || code == 3;
        executor.endUpdate();
        executor.purchaseManager.notifyContentsListReceived(!success, code == -7, true, code);
        if (reply != null) {
            MGConnectionManager$MGResponse result = response;
            if (result == null) {
                result = new MGConnectionManager$MGResponse();
                result.errorCode = MGConnectionManager.toErrorCode(code);
            }
            reply.onReply(result, true);
        }
        executor.finishExecution();
    }

    /**
     * Hands the received page to the UpdateDbSubHandler. The first page clears the alternate
     * contents table; $3 reports the page, and after the last page it runs the sync first.
     */
    static void applyPage(MGPurchaseContentsManager$UpdateContentsListExecutor executor, String jsonFile,
                           MGConnectionManager$MGResponse response, boolean withRetry, boolean lastPage,
                           int requestedPageIndex, int nextPageIndex) {
        MGPurchaseContentsManager$UpdateContentsListExecutor$3 listener =
                new MGPurchaseContentsManager$UpdateContentsListExecutor$3(executor, response, lastPage, executor.pageCount, nextPageIndex);
        synchronized (executor) {
            executor.pendingPages++;
        }
        if (!MGPurchaseContentsManager.postUpdateDbWithMode(executor.purchaseManager, jsonFile, listener,
                requestedPageIndex == 0, executor, requestedPageIndex + 1)) {
            finishWithResult(executor, -7, executor.reply, null);
        }
    }

    static void setPendingUpdate(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean pendingUpdate) {
        executor.pendingUpdate = pendingUpdate;
    }

    /** Asks for the next page right away unless the received page was the last one. */
    static void requestNextPage(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean lastPage,
                           MGConnectionManager$MGResponse response) {
        if (!lastPage && !executor.stopRequested) {
            executor.updateHandler.requestUpdate(true);
        }
    }

    /** Whether the page at url was received before (its ETag is stored). */
    static boolean hasStoredEtag(String url) {
        return url != null && MGConnectionManager.loadEtag(url) != null;
    }

    /** Requests the next page (runs on the main looper through updateHandler). */
    static void fetchNextPage(MGPurchaseContentsManager$UpdateContentsListExecutor executor, boolean withRetry) {
        if (executor.stopRequested) {
            return;
        }
        if (executor.isCancelled()) {
            finishWithResult(executor, -7, executor.reply, null);
            return;
        }
        synchronized (executor) {
            if (executor.task != null || (executor.nextPageIndex > 0 && executor.nextPageIndex >= executor.pageCount)) {
                return;
            }
            executor.requestedPageIndex = executor.nextPageIndex;
            String url = String.format(MGConnectionManager.pagedContentsUrlFormat,
                    executor.requestedPageIndex + 1, MGContentsManager.cacheSizeLimit);
            executor.task = new MGPurchaseContentsManager$UpdateContentsListExecutor$2(executor, url, true, withRetry);
        }
        executor.task.execute();
    }

    /** The page request has ended. */
    static void clearTask(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        synchronized (executor) {
            executor.task = null;
        }
    }

    /** The requested page has arrived: the next page follows it. */
    static void advancePageIndex(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        synchronized (executor) {
            executor.nextPageIndex = executor.requestedPageIndex + 1;
        }
    }

    /** Whether the page that arrived was the last one. */
    static boolean isLastPage(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        synchronized (executor) {
            return executor.nextPageIndex >= executor.pageCount;
        }
    }

    static void markContentsUpdated(MGPurchaseContentsManager$UpdateContentsListExecutor executor) {
        executor.contentsUpdated = true;
    }
}
