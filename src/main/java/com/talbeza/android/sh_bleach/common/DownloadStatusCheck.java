/*
 * Status predicate used by DownloadProgressObserver. It is true only while an item is waiting,
 * queued or downloading as a full download, which is when the item switches to
 * CONTENTS_PROGRESSIVE_DOWNLOADING. Progressive and look-inside states give false.
 */
package com.talbeza.android.sh_bleach.common;

/*package*/ class DownloadStatusCheck implements MGOnlineContentsListItem.ContentsStatusCheckable
{
    DownloadStatusCheck(DownloadProgressObserver owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean check(MGOnlineContentsListItem item)
    {
        ContentsListStatus.ContentsStatus status = item.getContentsStatus();
        return status == ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING
                || status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING
                || status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOAD_QUEUING;
    }

    private final DownloadProgressObserver owner;
}
