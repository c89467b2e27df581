/*
 * Lets a caller ask whether a sync can run and start one, whose outcome comes back through the
 * given result listener.
 */
package com.talbeza.android.sh_bleach.common;

public interface MGPurchaseContentsManager$ContentsManagerToolsForSync
{
    boolean isSyncAvailable();

    boolean startSync(final MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener listener);
}
