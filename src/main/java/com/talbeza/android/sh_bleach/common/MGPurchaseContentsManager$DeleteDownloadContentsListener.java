/*
 * Callback fired once deleting downloaded contents has finished; it carries no result data.
 */
package com.talbeza.android.sh_bleach.common;

public interface MGPurchaseContentsManager$DeleteDownloadContentsListener
{
    void onDeleteFinished();
}
