/*
 * Base content check that reports whether the file manager's checksum-file call succeeds for a
 * path. Calls are serialized on a per-instance lock, so two threads sharing one instance never run
 * that call at once. A false result maps to false, and an IOException passes to the caller.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import com.talbeza.android.sh_bleach.common.MGFileManager;

import java.io.IOException;

public class ContentCheckUtil {
    
    private Object             syncLock = new Object();
    private final MGFileManager fileManager;    // 内部ストレージのファイル操作を行うクラス
    
    public ContentCheckUtil(MGFileManager inFileManager)
    {
        fileManager = inFileManager;
    }
    

    /**
     * 指定パスにコンテンツファイルが存在するかの確認を行います。
     * 
     * @param contentPath 確認対象のコンテンツのパス
     */
    public final boolean hasContentFile(String contentPath) throws IOException
    {
        synchronized (syncLock){
            if (!fileManager.writeChecksumFile(contentPath, false)) {
                return false;
            }
            
            return true;
        }
    }
}
