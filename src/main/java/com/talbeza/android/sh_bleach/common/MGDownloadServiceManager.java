/*
 * Client side of the bound download service: it starts and binds the service, hands it download
 * requests, and turns the service's callbacks into Observable notifications. Requests made before
 * the binder arrives are queued on a DlServiceReqThread, which waits for onServiceConnected.
 * requestCount and downloadService are guarded by lock, and a zero count decides when the service
 * is stopped. Notifications and follow-up work all run on one low-priority executor thread in
 * submission order.
 */
package com.talbeza.android.sh_bleach.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.talbeza.android.sh_bleach.IMGDownloadManager$Stub;
import com.talbeza.android.sh_bleach.IMGDownloadService;
import com.talbeza.android.sh_bleach.IMGDownloadService$Stub;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.util.CompressUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MGDownloadServiceManager extends Observable implements ServiceConnection {
    final String storagePath;
    public final Object lock = new Object();
    /**
     * Set by enqueueDownloadRequest and cleared by onServiceConnected; volatile because the
     * request thread polls it.
     */
    volatile boolean connecting = false;
    public IMGDownloadService downloadService;
    /**
     * Raised when a download is started, lowered by handleDownloadStatus for most codes and by
     * reportDownloadResult, and overwritten with the service's own count by refreshContentsList.
     */
    public int requestCount = 0;
    public MGContentsManager contentsManager = null;
    public MGDatabaseManager databaseManager = null;
    public MGFileManager fileManager = null;
    private Intent serviceIntent = null;

    private MGDownloadServiceManager$DlServiceReqThread reqThread = null;

    private void incrementRequestCount() {
        requestCount++;
    }

    final void decrementRequestCount() {
        requestCount--;
    }

    /**
     * Holds downloadingFiles, keyed by content id joined to file name; read and changed only under
     * listLock.
     */
    final ObserverNotificationInfo$DownloadServiceInfo downloadServiceInfo = new ObserverNotificationInfo$DownloadServiceInfo();
    final Object listLock = new Object();
    volatile String currentContentsId = "";
    /**
     * File name of the last startFileDownload query, used to reject repeats; reset to empty when
     * the service is not fetching it.
     */
    public volatile String currentFileName = "";
    /**
     * One thread, so every queued notification and cleanup runs in submission order.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor(new MGDownloadServiceManager$1(this));

    /**
     * The same callback instance goes with every request, so all service reports come back through
     * it.
     */
    final IMGDownloadManager$Stub downloadCallback = new MGDownloadServiceManager$6(this);

    public MGDownloadServiceManager(Context context, String str) {
        this.downloadService = null;
        this.connecting = false;
        this.contentsManager = null;
        this.databaseManager = null;
        this.fileManager = null;
        this.reqThread = null;
        this.context = context;
        this.storagePath = str;
        this.serviceIntent = new Intent(this.context, MGDownloadService.class);
    }

    private final Context context;

    static final int REQUEST_DOWNLOAD_ALL = 1;
    static final int REQUEST_DOWNLOAD_RESUME = 2;

    // Redeclared so that the notifier runnable in this package may call it.
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    /**
     * Queues a request for the worker thread and marks the manager as connecting, so the worker
     * waits for the binder. A second request for the same content id replaces the queued one in
     * place and keeps its position; a new content is appended. A newly created thread is started
     * only after the request is in its list. Because this method is synchronized like
     * clearReqThread, a finishing worker and a new request can't both change the thread reference
     * at once.
     */
    public final synchronized void enqueueDownloadRequest(int requestType, MGContentsManager$MGLicense license, boolean forceRestart, boolean resumeDownload) {
        boolean startThread = false;
        connecting = true;
        if (reqThread == null) {
            reqThread = new MGDownloadServiceManager$DlServiceReqThread(this);
            startThread = true;
        }
        MGDownloadServiceManager$DlReqParam request = new MGDownloadServiceManager$DlReqParam(this, license, requestType, forceRestart, resumeDownload);
        synchronized (reqThread.lock) {
            boolean replaced = false;
            for (int i = 0; i < reqThread.requests.size(); i++) {
                MGDownloadServiceManager$DlReqParam target = reqThread.requests.get(i);
                if (target.license.contentId.equals(request.license.contentId)) {
                    replaced = true;
                    reqThread.requests.remove(i);
                    reqThread.requests.add(i, request);
                    break;
                }
            }
            if (!replaced) {
                reqThread.requests.add(request);
            }
        }
        if (startThread) {
            reqThread.start();
        }
    }

    /**
     * Called by the worker when its queue drains, so the next enqueue creates and starts a fresh
     * thread.
     */
    final synchronized void clearReqThread() {
        reqThread = null;
    }

    /**
     * Runs the resync task under the contents-list lock to reload the request count from the
     * service.
     */
    public final void refreshContentsList() {
        MGContentsManager.runOnContentsListLocked(new MGDownloadServiceManager$2(this));
    }

    /**
     * Returns the service's isDownloading answer, or false when unbound or when the remote call
     * throws.
     */
    public final boolean isDownloadComplete(String contentsId) {
        boolean retval = false;
        synchronized (lock) {
            if (downloadService != null) {
                try {
                    retval = downloadService.isDownloading(contentsId);
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        }
        return retval;
    }

    public final boolean isDownloadRunning(String contentsId) {
        boolean retval = false;
        synchronized (lock) {
            if (downloadService != null) {
                try {
                    retval = downloadService.isDownloading(contentsId);
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        }
        return retval;
    }

    /**
     * Asks whether the service is fetching one file of a content, skipping repeated queries.
     * Returns false with no file name, no binder, no outstanding requests, or the same name as the
     * last query. A name already in downloadingFiles answers true without a remote call. Otherwise
     * the service's answer is returned, and currentFileName is reset when that answer is false, so
     * the name can be asked again.
     */
    public final boolean startFileDownload(String contentsId, String filename, boolean ignorePath) {
        if (filename != null) {
            synchronized (lock) {
                if (downloadService == null) {
                    return false;
                }
                if (requestCount == 0) {
                    return false;
                }

                // Unless ignorePath is set, only the part after the last slash is kept:
                // "a/b/c.jar" becomes "c.jar".
                int index = filename.lastIndexOf('/');
                if (index != -1) {
                    if ( ! ignorePath) {
                        filename = filename.substring(index + 1);
                    }
                }
                if (currentFileName.equals(filename)) {
                    return false;
                }
                currentFileName = filename;

                synchronized (listLock) {
                    String name = null;
                    Iterator<String> nameIter = this.downloadServiceInfo.downloadingFiles.iterator();
                    boolean listFlag = false;
                    while (nameIter.hasNext()) {
                        name = nameIter.next();
                        // Uses contains rather than equals, so an entry that holds content id plus
                        // name inside a longer key also matches.
                        if (name.contains(contentsId + filename)) {
                            listFlag = true;
                            break;
                        }
                    }
                    if (listFlag) {
                        return true;
                    }
                }
                boolean downloading = false;
                try {
                    downloading = downloadService.isDownloadingTo(contentsId, filename);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    currentFileName = "";
                    throw t;
                }
                if ( ! downloading) {
                    currentFileName = "";
                }
                return downloading;
            }
        }
        return false;
    }

    /**
     * Starting before binding keeps the service running after unbindService, so
     * stopDownloadService is needed to end it.
     */
    public final void bindDownloadService() {
        context.startService(this.serviceIntent);
        context.bindService(this.serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clearing downloadService makes later calls treat the service as unbound until a new bind
     * delivers a binder while connecting is set.
     */
    final void unbindDownloadService() {
        synchronized (lock) {
            if (downloadService != null) {
                context.unbindService(this);
                downloadService = null;
            }
        }
    }

    final void stopDownloadService() {
        synchronized (lock) {
            unbindDownloadService();
            context.stopService(serviceIntent);
        }
    }

    /**
     * Sends a whole-content download using the license's URL, hash and size, after clearing the
     * license's file lists. The result code goes to handleDownloadStatus. A remote failure retires
     * the request and reports -2. downloadService must already be bound.
     */
    final void startDownloadWithParams(final MGContentsManager$MGLicense license,
                                       boolean resumeDownload, boolean forceRestart, String title,
                                       int itemType) {
        license.clearDownloadedFiles();
        license.clearPendingFiles();
        synchronized (lock) {
            try {
                int retval = downloadService.addDownload(license.url, license.hash, license.size, license.contentId, title,
                        resumeDownload, this.downloadCallback, forceRestart, itemType);
                handleDownloadStatus(retval, license);
            } catch (RemoteException re) {
                re.printStackTrace();
                decrementRequestCount();
                handleDownloadError(license.contentId);
            }
        }
    }

    /**
     * Sends a resume request carrying only the still-pending files, serialized and compressed. A
     * null title/type pair, which the callers produce when no online item exists, is handled as a
     * failed request.
     */
    final void startDownloadContent(final MGContentsManager$MGLicense license, boolean resumeDownload, boolean forceRestart, Pair<String, Integer> reply) {
        if (reply == null) {
            Log.w("PUBLIS", "MGDownloadServiceManager:startDownloadContent titleAndReqType is null");
            decrementRequestCount();
            handleDownloadError(license.contentId);
        } else {
            String title = reply.first;
            int itemType = reply.second;
            // Example: 10 entries in downloadedFiles and 4 pending give offset 6 and reqRemain 4;
            // the pending list is serialized before it is cleared.
            int offset = license.downloadedFiles.size() - license.pendingFiles.size();
            license.clearDownloadedFiles();
            int reqRemain = license.pendingFiles.size();
            byte[] jarInfoBytes = serializeAndCompress(license.pendingFiles);
            license.clearPendingFiles();
            synchronized (lock) {
                try {
                    int retval = downloadService.addDownloadWithData(license.url, jarInfoBytes,
                            reqRemain, license.contentId, title, resumeDownload,
                            this.downloadCallback, forceRestart, offset, itemType);

                    handleDownloadStatus(retval, license);
                } catch (RemoteException re) {
                    re.printStackTrace();
                    decrementRequestCount();
                    handleDownloadError(license.contentId);
                }
            }
        }
    }

    /**
     * Maps the service's return code to count and error handling. Codes 1, 2 and 5 just retire the
     * request. Codes 3 and 9 retire it and report -2. Code 6 retires it and reports -11. Code 8
     * reports -11 but leaves the count unchanged. Any other code does nothing.
     */
    private void handleDownloadStatus(int retval, MGContentsManager$MGLicense license) {
        if ( ! (retval == 1 || retval == 2 || retval == 5)) {
            if (retval == 3 || retval == 9) {
                decrementRequestCount();
                handleDownloadError(license.contentId);
            } else if (retval == 6) {
                decrementRequestCount();
                handleStorageError(license.contentId);
            } else if (retval == 8) {
                handleStorageError(license.contentId);
            }
        } else {
            decrementRequestCount();
        }
    }

    /**
     * Resumes a partly downloaded content. It reports the current percentage, then sends the
     * request now if the service is bound, or queues it for the worker otherwise.
     */
    final void startDownloadWithProgress(final MGContentsManager$MGLicense license,
                                         boolean forceRestart, boolean resumeDownload) {
        int progress = 0;
        // Equal sizes give 0 and skip the division; 10 total with 4 pending gives 100 * (1 - 0.4)
        // = 60.
        if (license.downloadedFiles.size() != license.pendingFiles.size()) {
            progress = (int) (100.0F * (1.0F - (float) license.pendingFiles.size() / license.downloadedFiles.size()));
        }
        notifyDownloading(license.contentId, progress);

        Pair<String, Integer> reply = null;
        MGOnlineContentsListItem info = MGContentsManager.getOnlineItem(license.contentId);
        if (info != null) {
            info.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
            reply = buildTitleAndType(info);
        }
        synchronized (lock) {
            // Binding is asynchronous, so on a first request downloadService is usually still null
            // and the request is queued. The count is raised before either path so that a failure
            // can lower it.
            bindDownloadService();
            incrementRequestCount();
            if (downloadService == null) {
                enqueueDownloadRequest(REQUEST_DOWNLOAD_RESUME, license, forceRestart, resumeDownload);
            } else {
                startDownloadContent(license, resumeDownload, forceRestart, reply);
            }
        }
    }

    /**
     * Starts a full download from 0 percent with the same bind, then send or queue flow as the
     * resume path. It always builds a title pair, using the fallback title when no online item
     * exists.
     */
    final void startDownloadAndNotify(final MGContentsManager$MGLicense license, boolean forceRestart, boolean resumeDownload) {
        notifyDownloading(license.contentId, 0);

        MGOnlineContentsListItem info = MGContentsManager.getOnlineItem(license.contentId);
        if (info != null) {
            info.dispatchEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_NOTIFICATION);
        }
        Pair<String, Integer> reply = buildTitleAndType(info);
        synchronized (lock) {
            bindDownloadService();
            incrementRequestCount();

            if (downloadService == null) {
                enqueueDownloadRequest(REQUEST_DOWNLOAD_ALL, license, forceRestart, resumeDownload);
            } else {
                startDownloadWithParams(license, resumeDownload, forceRestart, reply.first, reply.second);
            }
        }
    }

    /**
     * Unknown items get the generic label and type 0. Items matching status flags 24 get the
     * look-inside string appended and type 1. Other items use their own title with type 0.
     */
    Pair<String, Integer> buildTitleAndType(MGOnlineContentsListItem item) {
        // fallback title when the item is unknown
        String title = context.getString(R.string.MGV_DLSV_LABEL_CONTENTS);
        int itemType = 0;
        if (item != null) {
            if (item.matchesStatusFlags(24)) {
                title = item.getTitle() + context.getString(R.string.title_additional_string_lookinside);
                itemType = 1;
            } else {
                title = item.getTitle();
            }
        }
        return new Pair<String, Integer>(title, itemType);
    }

    /**
     * Java-serializes the pending file list and compresses the bytes; returns null when
     * serialization throws.
     */
    private static byte[] serializeAndCompress(ArrayList<MGContentsManager$MGDLFileItem> pendingFiles) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        byte[] infoFiles = null;
        try {
            oos = new ObjectOutputStream(out);
            oos.writeObject(pendingFiles);
            oos.flush();
            byte[] originalBytes = out.toByteArray();
            infoFiles = CompressUtils.compress(originalBytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return infoFiles;
    }

    /**
     * Reports result -2 for the content and queues a check that stops the service if no requests
     * remain.
     */
    private void handleDownloadError(String contentId) {
        executor.execute(new MGDownloadServiceManager$3(this));
        notifyDownloaded(contentId, -2);
    }

    /**
     * Same as handleDownloadError but reports -11.
     */
    private void handleStorageError(String contentId) {
        executor.execute(new MGDownloadServiceManager$4(this));
        notifyDownloaded(contentId, -11);
    }

    /**
     * Queues a DOWNLOADING notification with a percentage and no file name; it is delivered after
     * any tasks already queued.
     */
    final void notifyDownloading(String contentId, int progress) {
        ObserverNotificationInfo o = new ObserverNotificationInfo();
        o.observerType = ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER;
        o.downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
        o.downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADING;
        o.downloadingInfo.contentId = contentId;
        o.downloadingInfo.progress = progress;
        o.downloadingInfo.fileName = null;

        this.executor.execute(new MGDownloadServiceManager$5(this, o));
    }

    final void notifyDownloaded(String contentId, int statusCode) {
        ObserverNotificationInfo o = new ObserverNotificationInfo();
        o.observerType = ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER;
        o.downloadingInfo = new ObserverNotificationInfo$DownloadingInfo();
        o.downloadingInfo.notifyType = ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOADED;
        o.downloadingInfo.contentId = contentId;
        o.downloadingInfo.resultCode = statusCode;

        this.executor.execute(new MGDownloadServiceManager$5(this, o));
    }

    /**
     * Passes the wifi-only flag for a content to the service and returns its result, or -1 when
     * unbound or when the call fails; the service is then stopped if no requests remain.
     */
    final int cancelDownload(String contentId, boolean enableWifiOnly) {
        int retval = -1;
        synchronized (lock) {
            if (downloadService == null) {
                Log.e("PUBLIS", "MGDownloadServiceManager::cancelDownload end binder=null cid=" + contentId + ", ret=-1");
            } else {
                try {
                    retval = downloadService.setWifiOnly(contentId, enableWifiOnly);
                    if (requestCount == 0) {
                        stopDownloadService();
                    }
                } catch (RemoteException re) {
                    re.printStackTrace();
                    Log.e("PUBLIS", "MGDownloadServiceManager::cancelDownload receive exception error cid=" + contentId);
                }
            }
        }
        return retval;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder iBinder) {
        // Accepts the binder only while a request is waiting. downloadService is set before
        // connecting is cleared, so the worker never leaves its wait and then finds the service
        // null.
        if (connecting) {
            synchronized (lock) {
                downloadService = IMGDownloadService$Stub.asInterface(iBinder);
            }
            connecting = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

}
