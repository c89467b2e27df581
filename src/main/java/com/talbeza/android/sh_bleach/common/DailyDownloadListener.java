/*
 * Receives the result of the daily file download started by DLHandler case 4. On success it either
 * deletes the file or hands it to a LoadJarContentsTask that extracts it into tmp/daily, and
 * ExtractJarListener finishes from there. downloadManager and license are package-visible because
 * ExtractJarListener reads them.
 */
package com.talbeza.android.sh_bleach.common;

import java.io.File;

/*package*/ class DailyDownloadListener implements MGTaskManager$DownloadConnectionListener
{
    DailyDownloadListener(MGDownloadManager downloadManager, MGContentsManager$MGLicense license, String dailyFile)
    {
        this.downloadManager = downloadManager;
        this.license = license;
        this.dailyFile = dailyFile;
    }

    @Override
    public final void onDownloadResult(int i)
    {
        // Any nonzero result leaves the downloaded file untouched.
        if (i == 0) {   // ダウンロードが成功した場合のみの処理
            // The path is relative to the content directory, e.g. C1/abc_daily.jar for content C1.
            String dailyFilePath = new StringBuilder(license.contentId).append(File.separatorChar).append(dailyFile).toString();
            long size = MGFileManager.getFileSize(dailyFilePath);
            // An empty file, or one for which hasSpaceFor reports too little room, is deleted
            // instead of extracted.
            if (0L == size || !MGFileManager.hasSpaceFor(dailyFilePath, size)) {
                // デイリーファイルを削除
                MGFileManager.deleteFileAndBackup(dailyFilePath);
            } else {
                String tempDir = "tmp" + File.separatorChar + "daily";

                MGTaskManager taskManager = downloadManager.taskManager;
                ExtractJarListener extractListener = new ExtractJarListener(this, dailyFilePath, tempDir);
                NoOpCopyListener copyListener = new NoOpCopyListener(this);
                taskManager.loadJarContentsTask = new MGTaskManager$LoadJarContentsTask(taskManager, extractListener, copyListener);
                taskManager.loadJarContentsTask.execute(new String[]{dailyFilePath, tempDir});
            }
        }
    }

    final MGDownloadManager downloadManager;
    final MGContentsManager$MGLicense license;
    private final String dailyFile;
}
