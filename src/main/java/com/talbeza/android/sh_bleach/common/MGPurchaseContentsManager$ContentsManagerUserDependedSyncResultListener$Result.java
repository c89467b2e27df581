/*
 * Result values handed to the sync listener's onSyncResult together with the connection response.
 */
package com.talbeza.android.sh_bleach.common;

public enum MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result
{
    RESULT_OK,
    RESULT_OK_NOUPDATE,
    RESULT_NG_WITH_NETWORK,
    RESULT_NG_WITH_DATABASE,
    RESULT_NG;
}
