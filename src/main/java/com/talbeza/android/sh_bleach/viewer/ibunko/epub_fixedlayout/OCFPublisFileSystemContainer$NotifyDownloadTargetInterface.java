/*
 * Lets the container ask whether an .enc entry is downloading, and start one.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko.epub_fixedlayout;

public interface OCFPublisFileSystemContainer$NotifyDownloadTargetInterface {

    public boolean isDownloading(String contentName);

    public void startDownload(String request);
}
