/*
 * Status filter that returns false for items in any of ten states: queued, waiting, active or
 * progressive downloads of contents or look-inside, or a finished look-inside download.
 */
package com.talbeza.android.sh_bleach.common;

class MGContentsManager$3 implements MGOnlineContentsListItem.ContentsStatusCheckable {
    final MGContentsManager manager;

    MGContentsManager$3(final MGContentsManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean check(final MGOnlineContentsListItem mgOnlineContentsListItem) {
        final ContentsListStatus.ContentsStatus status = mgOnlineContentsListItem.getContentsStatus();
        // Any other status passes, null included, since every test is a plain !=; for example
        // CONTENTS_DOWNLOADING gives false.
        return status != ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADED && status != ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOAD_QUEUING && status != ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING && status != ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING && status != ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING && status != ContentsListStatus.ContentsStatus.DOWNLOAD_WAITING && status != ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING && status != ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING && status != ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADING && status != ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
    }
}
