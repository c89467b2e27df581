/*
 * Callback receiving a connection response and a flag telling whether it came from a download.
 */
package com.talbeza.android.sh_bleach.common;

interface MGPurchaseContentsManager$GetConnectionReply
{
    public void onReply(final MGConnectionManager$MGResponse response, final boolean isDownload);
}
