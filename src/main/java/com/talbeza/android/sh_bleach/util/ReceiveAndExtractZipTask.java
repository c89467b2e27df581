/*
 * AsyncTask body that downloads a remote file to localPath through MGConnectionManager.getContent
 * and, on a 200 response, unzips it into the file's parent directory and deletes the archive.
 * Listener callbacks run on the background thread: onStart first, then onResponse, then for 200
 * onExtracting and onFinished with the unzip outcome. A cancelled task, or a null response or a
 * status other than 200 or 304, deletes the local file and reports onResponse with error code L04
 * or L08 through OperateRemoteZipFile.withErrorCode, with no onFinished. A 304 is passed to
 * onResponse, then the local file is deleted, also without onFinished.
 */
package com.talbeza.android.sh_bleach.util;

import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager$Cancellable;
import com.talbeza.android.sh_bleach.util.OperateRemoteZipFile.ReceiveAndExtractZipListener;

import org.openintents.filemanager.util.FileUtils;

import java.net.HttpURLConnection;

/**
 * ダウンロードZipファイル解凍タスク。
 *
 */
public class ReceiveAndExtractZipTask extends AsyncTask {
    final OperateRemoteZipFile owner;
    final MGFileManager fileManager;
    final String url;
    final String localPath;
    final String key;
    final boolean resume;
    final ReceiveAndExtractZipListener listener;

    public ReceiveAndExtractZipTask(final OperateRemoteZipFile owner, final MGFileManager fileManager,
            final String url, final String localPath, final String key, final ReceiveAndExtractZipListener listener) {
        this.owner = owner;
        this.fileManager = fileManager;
        this.url = url;
        this.localPath = localPath;
        this.key = key;
        // Fixed to true; the constructor takes no parameter for it, and it is passed as the resume
        // argument to getContent.
        this.resume = true;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        MGConnectionManager$MGResponse mgResponse;
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        if (listener != null) {
            listener.onStart();
        }

        mgResponse = MGConnectionManager.getContent(url, localPath, key, false, resume, fileManager);
        // Cancellation is checked only after the download call returns and takes precedence over
        // the status, so even a 200 response is discarded.
        if (isCancelled()) {
            MGFileManager.deleteFileAndBackup(localPath);
            if (listener != null) {
                // mgResponse may be null here; withErrorCode then supplies a fresh response
                // carrying the code.
                listener.onResponse(OperateRemoteZipFile.withErrorCode(mgResponse, "L04"));
            }
        } else if (mgResponse != null
                && (mgResponse.statusCode == HttpURLConnection.HTTP_OK || mgResponse.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED)) {
            if (listener != null) {
                listener.onResponse(mgResponse);
            }
            if (mgResponse.statusCode == HttpURLConnection.HTTP_OK) {
                // ダウンロードが完了した時の処理
                if (listener != null) {
                    listener.onExtracting();
                }
                // Extraction goes next to the archive, into its parent directory.
                final String decompressFolderPath = FileUtils.getParentPath(localPath);
                // The Cancellable lets the unzip poll this task's cancellation state while it
                // runs.
                if (!MGFileManager.unzipFile(localPath, decompressFolderPath, new MGTaskManager$Cancellable() {
                    @Override
                    public boolean checkCancelled() {
                        return ReceiveAndExtractZipTask.this.isCancelled();
                    }
                })) {
                    // error: cannot decompress.
                    Log.e("PUBLIS", "RemoteZipFileOperation#executeReceiveAndExtractZipFile failed to unzip file!!");
                    // On failure the whole parent directory is passed to deleteFileAndBackup, not
                    // only extracted entries.
                    MGFileManager.deleteFileAndBackup(decompressFolderPath);
                    // Zipファイルが壊れていると想定しZipファイルを削除する
                    MGFileManager.deleteFileAndBackup(localPath);
                    if (listener != null) {
                        listener.onFinished(false);
                    }
                    // Returning here keeps onFinished(true) from also being sent.
                    return null;
                }
                // 展開済みのZipファイルを削除する
                MGFileManager.deleteFileAndBackup(localPath);
                if (listener != null) {
                    listener.onFinished(true);
                }
            } else {
                MGFileManager.deleteFileAndBackup(localPath);
            }
        } else {
            MGFileManager.deleteFileAndBackup(localPath);
            if (listener != null) {
                listener.onResponse(OperateRemoteZipFile.withErrorCode(mgResponse, "L08"));
            }
        }
        // The result is always null; outcomes are reported only through the listener.
        return null;
    }
}
