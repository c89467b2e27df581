/*
 * Serves book entries from encrypted name.enc files under one directory, decrypting each whole
 * into memory, and asks a download target to fetch entries it cannot serve. getContentLength and
 * openStream call requestDownload on a miss. enqueueAndNotify then asks the target to start the
 * entry at the queue's tail, unless that entry was the last one sent, and onDownloadNotify
 * advances or resets that state. Public methods hold the shared lock, so the queue and
 * lastNotified change only under it.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo$FileMode;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.viewer.common.ContentCheckUtil$ContentCheckUtilForViewer;
import com.talbeza.util.epub.AbstractOCFContainer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

public class OCFPublisFileSystemContainer extends AbstractOCFContainer {

    /**
     * Held by every public method except close, which takes it through the two setters it calls.
     */
    private transient final ReentrantLock lock = new ReentrantLock();

    /**
     * While null, misses are still queued, but startDownload is never called and openStream
     * returns null.
     */
    private transient volatile OCFPublisFileSystemContainer$NotifyDownloadTargetInterface notifyTarget = null;

    // .enc files waiting for download; new entries go to the front, the last one is requested next
    private transient final LinkedList<String> downloadQueue = new LinkedList<>();

    /**
     * Last entry passed to startDownload. Clearing it on DISCONNECT or FAIL_CHANGE_REQUEST lets
     * the same tail be sent again.
     */
    private transient volatile String lastNotified = null;

    /**
     * While null, checkContent fails, so openStream never decrypts.
     */
    private transient volatile ContentCheckUtil$ContentCheckUtilForViewer contentCheckUtil;

    private transient final MGPurchaseContentsManager purchaseManager;
    private transient final MGFileManager fileManager;
    private transient final String decryptKey;

    private transient final String baseDir;

    private transient final boolean isEpub3;

    private transient final byte[] derivedKey;

    public OCFPublisFileSystemContainer(MGPurchaseContentsManager purchaseManager, MGFileManager fileManager, String decryptKey,
            String contentsDir, BookInfo$FileMode fileMode) {
        super();
        this.purchaseManager = purchaseManager;
        this.fileManager = fileManager;
        this.decryptKey = decryptKey;
        this.baseDir = contentsDir;
        // Chooses the decrypt routine in openStream: AES for EPUB3, and the keyed routine for
        // every other file mode.
        this.isEpub3 = (fileMode == BookInfo$FileMode.FILEMODE_EPUB3);
        this.derivedKey = MGContentsManager.readLicenseFile(baseDir);
    }

    private String getEncPath(String contentId) {
        return baseDir + File.separatorChar + contentId + ".enc";
    }

    /**
     * Queues name.enc unless the name is null or empty or the target already reports it as
     * downloading. Callers hold the lock.
     */
    private void requestDownload(final String contentId) {
        if (contentId == null || contentId.length() == 0 || isTargetDownloading(contentId + ".enc")) {
            return;
        }
        if (!enqueueAndNotify(contentId + ".enc")) {
            return;
        }
    }

    /**
     * A null argument adds nothing and just re-sends the tail. Trace: requesting p1 on an empty
     * queue gives [p1.enc] and startDownload(p1.enc). Requesting p2 then gives [p2.enc, p1.enc],
     * but the tail still equals lastNotified, so nothing more is sent until p1.enc finishes.
     * Returns false when no target is set or the queue is empty.
     */
    private boolean enqueueAndNotify(String contentNames) {
        LinkedList<String> downloadQueueTemp = downloadQueue;
        if (downloadQueueTemp == null) {
            return false;
        }
        if ((contentNames != null) && !downloadQueueTemp.contains(contentNames)) {
            downloadQueueTemp.addFirst(contentNames);
        }
        final OCFPublisFileSystemContainer$NotifyDownloadTargetInterface notifyTargetTemp = notifyTarget;
        if (notifyTargetTemp == null) {
            Log.w("PUBLIS", "OCFPublisFileSystemContainerNotifyDownloadTargetListener is null");
            return false;
        } else if (downloadQueueTemp.isEmpty()) {
            return false;
        } else {
            try {
                String downloadContentId = downloadQueueTemp.getLast();
                if (!downloadContentId.equals(lastNotified)) {
                    lastNotified = downloadContentId;
                    notifyTargetTemp.startDownload(downloadContentId);
                }
            } catch (NoSuchElementException e) {
                return false;
            }
            return true;
        }
    }

    /**
     * False when no check utility is set or the check throws IOException; otherwise the utility's
     * answer for the .enc path.
     */
    private boolean checkContent(String fileIdentifier) {
        ContentCheckUtil$ContentCheckUtilForViewer tempContentCheckUtil = contentCheckUtil;
        if (tempContentCheckUtil == null) {
            Log.w("PUBLIS", "OCFPublisFileSystemContainermContentCheckUtil is null");
            return false;
        }
        try {
            return tempContentCheckUtil.checkContent(fileIdentifier);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isTargetDownloading(String contentName) {
        if (contentName == null || contentName.length() == 0) {
            return false;
        }
        final OCFPublisFileSystemContainer$NotifyDownloadTargetInterface notifyTargetTemp = notifyTarget;
        if (notifyTargetTemp == null) {
            Log.w("PUBLIS", "OCFPublisFileSystemContainermNotifyDownloadTargetListener is null");
            return false;
        }
        return notifyTargetTemp.isDownloading(contentName);
    }

    public final void setContentCheckUtil(ContentCheckUtil$ContentCheckUtilForViewer cs) {
        lock.lock();
        try {
            this.contentCheckUtil = cs;
        } finally {
            lock.unlock();
        }
    }

    public final void setNotifyDownloadTarget(OCFPublisFileSystemContainer$NotifyDownloadTargetInterface listener) {
        lock.lock();
        try {
            this.notifyTarget = listener;
        } finally {
            lock.unlock();
        }
    }

    /**
     * FINISH_DOWNLOAD acts only while the target still reports the entry. For example, finishing
     * p1.enc in [p2.enc, p1.enc] leaves [p2.enc] and sends p2.enc. CONNECTED re-sends the tail,
     * which reaches the target only if lastNotified was cleared or differs. Returns true only when
     * a queued entry was removed.
     */
    public final boolean onDownloadNotify(OCFPublisFileSystemContainer$DownloadNotifyType type, String contentName) {
        boolean isHandled = false;
        lock.lock();
        try {
            switch (type) {
            case FINISH_DOWNLOAD:
                if (isTargetDownloading(contentName) && downloadQueue != null) {
                    isHandled = downloadQueue.remove(contentName);
                    enqueueAndNotify(null);
                }
                break;
            case CONNECTED:
                enqueueAndNotify(null);
                break;
            case DISCONNECT:
                lastNotified = null;
                break;
            case FAIL_CHANGE_REQUEST:
                lastNotified = null;
                break;
            }
        } finally {
            lock.unlock();
        }
        return isHandled;
    }

    @Override
    public final long getContentLength(String contentName) {
        lock.lock();
        try {
            // A size of -1 triggers a download request and is still returned to the caller.
            long fileSize = MGFileManager.getFileSize(getEncPath(contentName));
            if (fileSize == -1) {
                requestDownload(contentName);
            }
            return fileSize;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The tail is the entry that enqueueAndNotify sends next or sent last. The queue is left
     * unchanged.
     */
    public final String loadRootFiles() {
        lock.lock();
        try
        {
            if (downloadQueue.isEmpty()) {
                return null;
            } else {
                return downloadQueue.getLast();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the whole decrypted entry as a stream, or null when it cannot be served yet.
     * Decryption needs a set target that reports name.enc through isDownloading, plus a passing
     * checkContent. A failed read or decrypt throws IOException.
     */
    @Override
    public final InputStream openStream(String contentName) throws IOException {
        lock.lock();
        try {
            String encPath = getEncPath(contentName);
            InputStream rtStream = null;
            @SuppressWarnings("UnusedAssignment") byte[] rtByte = null;
            final OCFPublisFileSystemContainer$NotifyDownloadTargetInterface notifyTargetTemp = notifyTarget;
            if (notifyTargetTemp == null || !notifyTargetTemp.isDownloading(contentName + ".enc")) {

            } else if (!checkContent(encPath)) {
            } else {
                byte[] bin = MGFileManager.readFileBytes(encPath);
                if (bin == null) {
                    throw new IOException(String.format("OCFPublisFileSystemContainer# cannot load encfile", bin));
                }
                if (isEpub3) {
                    rtByte = MGNativeManager.decryptAESContent(bin, derivedKey, decryptKey.getBytes());
                } else {
                    rtByte = MGNativeManager.decryptContentWithKey(bin, derivedKey, decryptKey.getBytes());
                }
                if (rtByte == null) {
                    throw new IOException(String.format("OCFPublisFileSystemContainer# cannot decrypt encfile", rtByte));
                }
                rtStream = new ByteArrayInputStream(rtByte);
            }
            // After a failed content check, requestDownload asks the target again and queues
            // nothing if the target still reports the entry.
            if (rtStream == null) {
                requestDownload(contentName);
            }
            return rtStream;
        } finally {
            lock.unlock();
        }
    }

    /**
     * After this, openStream returns null, and misses are queued but never sent to a target.
     */
    @Override
    public void close() {
        setNotifyDownloadTarget(null);
        setContentCheckUtil(null);
    }
}
