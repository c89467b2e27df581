/*
 * Finishes a daily file update after its jar has been extracted into a temporary directory. The
 * downloaded jar is always deleted. On success the extracted files are moved into the content
 * directory, which is pruned first for partial contents. The temporary directory is deleted
 * whatever the result.
 */
package com.talbeza.android.sh_bleach.common;

import java.io.File;

/*package*/ class ExtractJarListener implements MGTaskManager$LoadJarContentsListener
{
    ExtractJarListener(DailyDownloadListener owner, String dailyFile, String tempDir)
    {
        this.owner = owner;
        this.dailyFile = dailyFile;
        this.tempDir = tempDir;
    }

    @Override
    public final void onLoadResult(int i)
    {
        // デイリーファイルを削除
        MGFileManager.deleteFileAndBackup(dailyFile);

        if (i == 0) {   // 展開が成功した場合のみの処理
            String srcDir = owner.license.contentId + File.separatorChar;
            ContentsInfo target = owner.downloadManager.databaseManager.loadContentsInfo(owner.license.contentId);
            // Only partial contents with at least one volume number are pruned; loadContentsInfo
            // must return a record here.
            if (target.partial && target.volumeNumbers.size() > 0) {
                // Builds a pattern such as img_(001|012).* for prefix img and volumes 1 and 12,
                // and cleanDirectory gets it as its second argument.
                StringBuilder excList = new StringBuilder(target.imagePrefix);
                excList.append("_(");
                // %03d pads each volume number to three digits.
                excList.append(String.format("%03d", target.volumeNumbers.get(0)));
                for (int j = 1; j < target.volumeNumbers.size(); j++) {
                    excList.append(String.format("|%03d", target.volumeNumbers.get(j)));
                }
                excList.append(").*");
                MGFileManager.cleanDirectory(srcDir, excList.toString());
            }
            MGFileManager.moveFiles(tempDir, srcDir);
        }
        MGFileManager.deleteFileAndBackup(tempDir);
    }

    private final DailyDownloadListener owner;
    private final String dailyFile;
    private final String tempDir;
}
