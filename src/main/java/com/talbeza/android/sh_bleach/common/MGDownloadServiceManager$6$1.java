/*
 * Executor task run after a content downloads successfully. It deletes the content's stored info
 * files, then records the reported file name under the "JARLMD" last-modified key if a name was
 * given, then refreshes the content's permission.
 */
package com.talbeza.android.sh_bleach.common;

class MGDownloadServiceManager$6$1 implements Runnable {
    final MGDownloadServiceManager$6 outer;
    final String contentsId;
    final String fileName;
    
    MGDownloadServiceManager$6$1(final MGDownloadServiceManager$6 outerClass, final String contentsId, final String fileName) {
        this.outer = outerClass;
        this.contentsId = contentsId;
        this.fileName = fileName;
    }
    
    @Override
    public void run() {
        MGContentsManager.deleteInfoFiles(this.contentsId, this.outer.manager.fileManager, this.outer.manager.databaseManager, this.outer.manager.storagePath, true);
        if (this.fileName != null) {
            this.outer.manager.databaseManager.saveLastModified(this.contentsId, "JARLMD", this.fileName);
        }
        this.outer.manager.contentsManager.updatePermission(this.contentsId);
    }
}
