/*
 * Lets UrlDownloaderDlg report whether a download succeeded and its resulting path.
 */
package com.talbeza.android.sh_bleach.browsefile;

interface DownloaderDlgListener {

    /* download terminated */
    void onDownloadFinished(boolean result, String path);
}
