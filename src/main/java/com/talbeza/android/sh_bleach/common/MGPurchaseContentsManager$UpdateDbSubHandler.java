package com.talbeza.android.sh_bleach.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

/**
 * Applies received contents list JSON files to the list and the DB on a background looper, one
 * request at a time, and reports each result to its DbUpdatedListener on that looper.
 */
public class MGPurchaseContentsManager$UpdateDbSubHandler extends Handler {
    final MGPurchaseContentsManager manager;

    /** One queued DB update. */
    static final class Request implements MGTaskManager$Cancellable {
        final String jsonPath;
        final MGPurchaseContentsManager$DbUpdatedListener listener;
        final FutureTask task;
        final boolean useExclusive;
        final boolean deleteContentsTable;
        final int pageNumber;

        Request(String jsonPath, MGPurchaseContentsManager$DbUpdatedListener listener, FutureTask task,
                boolean useExclusive, boolean deleteContentsTable, int pageNumber) {
            this.jsonPath = jsonPath;
            this.listener = listener;
            this.task = task;
            this.useExclusive = useExclusive;
            this.deleteContentsTable = deleteContentsTable;
            this.pageNumber = pageNumber;
        }

        /** The request counts as cancelled once the task that posted it is cancelled. */
        @Override
        public boolean checkCancelled() {
            return this.task != null && this.task.isCancelled();
        }
    }

    public MGPurchaseContentsManager$UpdateDbSubHandler(MGPurchaseContentsManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    /**
     * Batch mode: the entries are merged into the live list while it is locked, and the contents
     * table is kept.
     */
    static void requestUpdate(MGPurchaseContentsManager$UpdateDbSubHandler handler, String jsonPath,
                              MGPurchaseContentsManager$DbUpdatedListener listener, FutureTask task) {
        handler.obtainMessage(1, new Request(jsonPath, listener, task, true, false, 0)).sendToTarget();
    }

    /**
     * Page mode: deleteContentsTable clears the contents table first, and pageNumber is the page
     * the entries belong to.
     */
    static void requestUpdateWithMode(MGPurchaseContentsManager$UpdateDbSubHandler handler, String jsonPath,
                                      MGPurchaseContentsManager$DbUpdatedListener listener, boolean deleteContentsTable,
                                      FutureTask task, int pageNumber) {
        handler.obtainMessage(1, new Request(jsonPath, listener, task, false, deleteContentsTable, pageNumber))
                .sendToTarget();
    }

    /** Drops every update that has not started yet. */
    static void cancelProcess(MGPurchaseContentsManager$UpdateDbSubHandler handler) {
        handler.removeMessages(1);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        Request request = (Request) msg.obj;
        ArrayList<String> downloadedContentsIds = new ArrayList<String>();
        MGContentsManager$UpdateDbResult result;
        if (request.checkCancelled()) {
            result = MGContentsManager$UpdateDbResult.RESULT_CANCEL;
        } else {
            result = this.manager.contentsV1Tool.addV1ContentsList(request.jsonPath, request.useExclusive, request,
                    request.deleteContentsTable, request.pageNumber, downloadedContentsIds);
        }
        request.listener.onDbUpdated(result, downloadedContentsIds);
    }
}
