/*
 * Deletes every content subdirectory except the one named "tmp" from each directory returned by
 * MGFileManager.getContentsDirPaths, leaving top-level plain files in place. The work runs on the
 * IntentService worker thread, and the finally block always broadcasts the completion action, even
 * when an exception ends the loop early.
 */
package com.talbeza.android.sh_bleach.util;

import android.app.IntentService;
import android.content.Intent;

import com.talbeza.android.sh_bleach.common.MGFileManager;

import java.io.File;

/**
 * コンテンツを全て削除するIntentService.
 */
public class ContentsFileDeleteAllIntentService extends IntentService {

    public ContentsFileDeleteAllIntentService(){
        // IntentService uses this name for its worker thread.
        super("ContentsFileDeleteAllIntentService");
    }

    /** (非 Javadoc)
     *
     * @see android.app.IntentService#onHandleIntent()
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            String dirPaths[] = MGFileManager.getContentsDirPaths();

            for ( String dirPath : dirPaths ){
                File dir = new File(dirPath);
                // File.listFiles gives null when the path is not a directory or cannot be read.
                File[] fileList = dir.listFiles();
                if (fileList != null){ //nullのことがあるのでそのときはスキップ
                    for (File file : fileList) {
                        if (file.isDirectory()){
                            //tmpは削除対象外
                            if (!file.getName().equals("tmp")){
                                MGFileManager.deleteFileAndBackup(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }

        } finally {
            Intent localIntent = new Intent();
            localIntent.setAction("ContentsFileDeleteAllIntentServiceFinish"); //Broadcast先
            sendBroadcast(localIntent);
        }
    }

}
