/*
 * Four callbacks the download service reports through, each keyed by a content ID string; as
 * binder interface methods, each may throw RemoteException to its caller.
 */
package com.talbeza.android.sh_bleach;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * MGDownloadService からダウンロードの状態を受け取るコールバック (AIDL インタフェース).
 */
public interface IMGDownloadManager extends IInterface {
    void setDownloadState(String contentsId, int progress) throws RemoteException;

    void setDownloadProgress(String contentsId, int statusCode, int downloadSize, String fileName) throws RemoteException;

    void reportDownloadResult(String contentsId, int statusCode, String fileName) throws RemoteException;

    void reportDownloadError(String contentsId, int statusCode, String fileName) throws RemoteException;
}
