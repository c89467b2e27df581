/*
 * Callback that receives a sync's result value together with the connection response object.
 */
package com.talbeza.android.sh_bleach.common;

public interface MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener
{
    void onSyncResult(final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result, MGConnectionManager$MGResponse message);
}
