/*
 * Download progress listener that discards every value; DLHandler gives it to the daily file task,
 * whose result arrives through DailyDownloadListener instead.
 */
package com.talbeza.android.sh_bleach.common;

/*package*/ class NoOpProgressListener implements MGConnectionManager$DownloadProgressNotifycationListener
{
    NoOpProgressListener(MGDownloadManager downloadManager)
    {
        this.downloadManager = downloadManager;
    }

    @Override
    public final void onProgress(int i)
    {
    }

    private final MGDownloadManager downloadManager;
}
