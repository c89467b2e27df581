/*
 * Callback for download progress; getHttp and getHttps call onProgress(0) before connecting.
 */
package com.talbeza.android.sh_bleach.common;

public interface MGConnectionManager$DownloadProgressNotifycationListener
{
    void onProgress(int i);
}
