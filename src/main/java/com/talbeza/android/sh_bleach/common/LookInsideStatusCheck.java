/*
 * Status predicate for DownloadProgressObserver. It is true only while an item's look-inside
 * download is waiting for notification, queued or running, which is when a finished file switches
 * it to LOOKINSIDE_PROGRESSIVE_DOWNLOADING. Every other status gives false.
 */
package com.talbeza.android.sh_bleach.common;

/*package*/ class LookInsideStatusCheck implements MGOnlineContentsListItem.ContentsStatusCheckable
{
    LookInsideStatusCheck(DownloadProgressObserver owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean check(MGOnlineContentsListItem item)
    {
        ContentsListStatus.ContentsStatus status = item.getContentsStatus();
        return status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING
               ||status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADING
               || status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING;
    }

    private final DownloadProgressObserver owner;
}
