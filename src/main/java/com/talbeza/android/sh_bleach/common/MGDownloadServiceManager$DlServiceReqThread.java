/*
 * Background worker that drains the manager's pending download requests once the service binder
 * has arrived. The manager appends or replaces requests under this thread's lock. The worker peeks
 * at the head, waits while the manager is connecting, dispatches on the request type, and only
 * then removes the request. When the queue is empty it clears the manager's reference, so the next
 * enqueue starts a new thread.
 */
package com.talbeza.android.sh_bleach.common;

import android.util.Pair;

import java.util.ArrayList;

class MGDownloadServiceManager$DlServiceReqThread extends Thread {
    final MGDownloadServiceManager manager;

    MGDownloadServiceManager$DlServiceReqThread(final MGDownloadServiceManager operator) {
        this.manager = operator;
        this.lock = new Object();
        this.requests = new ArrayList<>();
    }

    final Object lock;
    final ArrayList<MGDownloadServiceManager$DlReqParam> requests;

    /**
     * Peeks at the head without removing it; returns null when the list is empty.
     */
    private MGDownloadServiceManager$DlReqParam takeFirstRequest() {
        MGDownloadServiceManager$DlReqParam request = null;
        synchronized (this.lock) {
            if (this.requests.size() > 0) {
                request = this.requests.get(0);
            }
        }
        return request;
    }

    private boolean isQueueEmpty() {
        boolean queueEmpty = false;
        synchronized (this.lock) {
            if (this.requests.size() <= 0) {
                queueEmpty = true;
            }
        }
        return queueEmpty;
    }

    @Override
    public void run() {
        MGDownloadServiceManager$DlReqParam parameters;
        do {
            parameters = this.takeFirstRequest();
            // Polls every 100 ms until onServiceConnected clears connecting, so requests reach the
            // service only after binding; an interrupt is logged and the wait goes on.
            while (this.manager.connecting) {
                try {
                    sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            switch (parameters.requestType) {
                // Full download: a title and type are built even when no item exists, using the
                // fallback title.
                case MGDownloadServiceManager.REQUEST_DOWNLOAD_ALL: {
                    final MGOnlineContentsListItem online = MGContentsManager.getOnlineItem(parameters.license.contentId);
                    if (online != null) {
                        online.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
                    }
                    final Pair<String, Integer> titleAndType = this.manager.buildTitleAndType(online);
                    this.manager.startDownloadWithParams(parameters.license, parameters.resumeDownload, parameters.forceRestart, titleAndType.first,
                            titleAndType.second);
                    break;
                }
                case MGDownloadServiceManager.REQUEST_DOWNLOAD_RESUME: {
                    final MGOnlineContentsListItem online = MGContentsManager.getOnlineItem(parameters.license.contentId);
                    // Resume: with no online item the pair stays null, and startDownloadContent
                    // reports an error instead of sending.
                    Pair<String, Integer> titleAndType = null;
                    if (online != null) {
                        titleAndType = this.manager.buildTitleAndType(online);
                    }
                    this.manager.startDownloadContent(parameters.license, parameters.resumeDownload, parameters.forceRestart, titleAndType);
                    break;
                }
                // Request type 3 reloads the request count through refreshContentsList.
                case 3: {
                    this.manager.refreshContentsList();
                    break;
                }
                default: {
                    break;
                }
            }
            synchronized (this.lock) {
                // Removes by identity, since DlReqParam has no equals; if enqueueDownloadRequest
                // replaced this request meanwhile, nothing is removed and the replacement is
                // processed next.
                this.requests.remove(parameters);
            }
        }
        while (!this.isQueueEmpty());
        this.manager.clearReqThread();
    }
}
