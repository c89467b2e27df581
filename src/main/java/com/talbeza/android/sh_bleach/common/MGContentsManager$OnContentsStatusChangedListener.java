/*
 * Callback that receives a string together with the new contents status.
 */
package com.talbeza.android.sh_bleach.common;

interface MGContentsManager$OnContentsStatusChangedListener {
    void onStatusChanged(final String p0, final ContentsListStatus.ContentsStatus p1);
}
