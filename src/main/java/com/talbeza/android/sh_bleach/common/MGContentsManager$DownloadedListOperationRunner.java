/*
 * Callback contract whose single method takes no arguments and returns an int.
 */
package com.talbeza.android.sh_bleach.common;

public interface MGContentsManager$DownloadedListOperationRunner {
    int runOnDownloaded();
}
