/*
 * Downloads queued cover images one at a time on its own thread, in list order. Each request stays
 * at the head of the shared list while it is processed and is removed afterwards. Once the list is
 * empty, the thread clears the manager's loader reference and exits. Producers must add requests
 * while holding the manager's lock.
 */
package com.talbeza.android.sh_bleach.common;

import com.talbeza.android.sh_bleach.util.CoverUtils;

import java.util.ArrayList;

/**
 * カバー取得を非同期的に一つずつ取得する。
 */
public class MGTaskManager$CoverImageLoader extends Thread {
    public final ArrayList<MGTaskManager$CoverImageLoader$RequestParam> requests = new ArrayList<MGTaskManager$CoverImageLoader$RequestParam>();
    public final MGTaskManager manager;
    
    public MGTaskManager$CoverImageLoader(MGTaskManager manager) {
        super();
        this.manager = manager;
    }
    
    /**
     * Peeks at the head without removing it, so a request stays visible in the list until its
     * download finishes.
     */
    private MGTaskManager$CoverImageLoader$RequestParam nextRequest() {
    	MGTaskManager$CoverImageLoader$RequestParam rp = null;
    	synchronized(MGTaskManager.getLock(manager)) {
    		if (0 < requests.size()) {
    			rp = requests.get(0);
        	}
    	}
    	return rp;
    }
    
    /**
     * 内部リクエストリストの先頭にあるURLパラメータに対し順番に処理する。
     */
    @Override
    public void run() {
        boolean isRecoverable = false;
        
        while(true) {

        	MGTaskManager$CoverImageLoader$RequestParam current = nextRequest();
        	
            MGConnectionManager$MGResponse connRet =                
                MGConnectionManager.downloadTempFile(current.url, current.path, manager.fileManager);
            
        	if (current.listener != null) {
            	if (connRet != null) {
                    int resultCode = MGConnectionManager.parseErrorCode(connRet.errorCode);
                    // A nonzero parsed code skips saving the cover timestamp. Whenever a listener
                    // is set, it is told the path anyway, including when no response arrived.
                    isRecoverable = (0 != resultCode);
                    
                    if (!isRecoverable) {
                        // カバー保存処理の実行
                        CoverUtils.saveCoverTimestamp(current.path, manager.databaseManager);
                    }
                    current.listener.onCoverLoaded(current.path);
            	} else {
                    current.listener.onCoverLoaded(current.path);
            	}
            }
            
        	// 一旦同期ブロック
        	synchronized(MGTaskManager.getLock(manager)) {
            	if (0 < requests.size()) {
            		requests.remove(current);
            	}
        	}
        	
        	// 一旦同期ブロック
        	synchronized(MGTaskManager.getLock(manager)) {
                // The emptiness check and the clearing of the loader happen under one lock hold,
                // so a request added under the lock before this check keeps the loop running.
                if(requests.size() == 0) {
                    MGTaskManager.clearCoverImageLoader(manager);
                    return;
                }
        	}
        }
    }
}
