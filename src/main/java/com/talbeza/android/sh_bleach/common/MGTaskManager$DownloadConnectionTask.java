/*
 * Downloads one content file to a given directory and file name off the UI thread. Progress goes
 * to the progress listener, and a single status goes to the completion listener on the UI thread.
 * Passing itself as the Cancellable lets the download call check whether cancel was requested.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

/**
 * ダウンロード処理を実行するAsyncTask.
 */
public class MGTaskManager$DownloadConnectionTask extends AsyncTask<String, Integer, MGConnectionManager$MGResponse> implements MGTaskManager$Cancellable {
    
    private final MGTaskManager$DownloadConnectionListener listener;
    private final MGConnectionManager$DownloadProgressNotifycationListener progressListener;
	final MGTaskManager manager;

    /**
     * DownloadConnectionTaskを生成します.
     * @param listener 処理終了通知のコールバック
     * @param progressListener 処理進捗通知のコールバック
     */
    public MGTaskManager$DownloadConnectionTask(MGTaskManager manager, MGTaskManager$DownloadConnectionListener listener, MGConnectionManager$DownloadProgressNotifycationListener progressListener) {
        super();
		this.manager = manager;
        this.listener = listener;
        this.progressListener = progressListener;
    }

    @Override
    public final boolean checkCancelled() {
        // Exposes the task's cancel flag to code that only holds the Cancellable interface.
        return isCancelled();
    }

    @Override
    protected MGConnectionManager$MGResponse doInBackground(String... params) {
        MGConnectionManager$MGResponse resData = null;

        // Parameters are contentId, downloadUrl, dirPath and fileName; any other count gives a
        // null response, which is reported as -4.
        if(4 != params.length)
            return resData;

        String  contentId = params[0]; 
        String  downloadUrl = params[1];
        String  dirPath = params[2];
        String  fileName = params[3];
        
       
        resData = MGConnectionManager.downloadContentToPath(contentId, downloadUrl, dirPath, fileName, 
                                                            progressListener, this, manager.fileManager);
        return resData;
    }

	@Override
	protected void onCancelled() {
		// After cancel, AsyncTask calls this instead of onPostExecute, so -7 is the only result a
		// cancelled download reports.
		if (listener != null) {
			listener.onDownloadResult(-7);
		}
	}

    @Override
    protected void onPostExecute(MGConnectionManager$MGResponse resData) {
        if (resData != null) {
            int errorStatus = MGConnectionManager.parseErrorCode(resData.errorCode);
        	if (listener != null) {
        		listener.onDownloadResult(errorStatus);
        	}
        } else {
        	if (listener != null) {
        		listener.onDownloadResult(-4);
        	}
        }
    }
}
