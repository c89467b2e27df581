package com.talbeza.android.sh_bleach.common;

/**
 * One entry of the download service's list of downloads in progress.
 */
public class MGDownloadManager$DownloadingContentsList {
    public final String contentsKey;
    /** Progress in percent. */
    public final int counter;
    public final String contentsName;
    /** 1: one file, 2: a list of files. */
    public final int mode;

    public MGDownloadManager$DownloadingContentsList(String contentsKey, int counter, String contentsName, int mode) {
        this.contentsKey = contentsKey;
        this.counter = counter;
        this.contentsName = contentsName;
        this.mode = mode;
    }
}
