/*
 * File copy progress listener that ignores every progress value; DailyDownloadListener gives it to
 * the jar extraction task.
 */
package com.talbeza.android.sh_bleach.common;

/*package*/ class NoOpCopyListener implements MGFileManager.FileCopyNotifycationListener
{
    NoOpCopyListener(DailyDownloadListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onProgress(int i)
    {
    }

    private final DailyDownloadListener owner;
}
