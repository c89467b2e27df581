/*
 * Status test that getView uses to decide whether to show a row's download progress bar. check is
 * true when the item captured at construction is downloading, queued, or waiting for a download
 * notice, in either its CONTENTS or LOOKINSIDE variant. The contentsItem argument is not read.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.ContentsListStatus;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

class StoreListViewAdapter$5
  implements MGOnlineContentsListItem.ContentsStatusCheckable
{
  final StoreListViewAdapter adapter;
  final MGOnlineContentsListItem item;
  
  StoreListViewAdapter$5(StoreListViewAdapter adapter, MGOnlineContentsListItem item)
  {
    this.adapter = adapter;
    this.item = item;
  }
  
  public final boolean check(MGOnlineContentsListItem contentsItem)
  {
    ContentsListStatus.ContentsStatus status = this.item.getContentsStatus();
    return (status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING) || (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADING) || (status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOAD_QUEUING) || (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING) || (status == ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING) || (status == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING);
  }
}
