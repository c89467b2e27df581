/*
 * Callbacks that report a download's start, progress, completion code and cancellation.
 */
package com.talbeza.android.util;

public interface DownloadTask$OnDownloadLisnter {
    void onDownloadCancel();

    void onDownloadComplete(int i);

    void onDownloadProgress(int i);

    void onDownloadStart();
}
