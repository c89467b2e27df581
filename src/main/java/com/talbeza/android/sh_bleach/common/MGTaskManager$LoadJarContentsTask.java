/*
 * Extracts a jar content into a target path off the UI thread through the file manager. Progress
 * goes to the copy listener, and the final status goes to the completion listener on the UI
 * thread.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

import java.io.IOException;

/**
 *  非同期でJarコンテンツの展開を行うAsyncTask
 */
public class MGTaskManager$LoadJarContentsTask extends AsyncTask<String, Void, Integer> implements MGTaskManager$Cancellable {
	
	private final MGTaskManager$LoadJarContentsListener listener;
    private final MGFileManager.FileCopyNotifycationListener  copyListener;
	final MGTaskManager manager;
	
	/* Jarコンテンツ展開処理を非同期で行うAsyncTaskを生成する.
	 * 
	 * @param listener 展開完了を通知するコールバック
     * @param copyListener 展開の進捗状況を制御に通知するコールバック
	 */
	public MGTaskManager$LoadJarContentsTask(MGTaskManager manager, MGTaskManager$LoadJarContentsListener listener, MGFileManager.FileCopyNotifycationListener copyListener) {
		super();
		this.manager = manager;
		this.listener = listener;
        this.copyListener = copyListener;
    }

	/*
	 *  Jarコンテンツの展開処理
	 *  params 0にcode,1にtargetPathをセットした配列。長さは2.
	 */
	private Integer loadJar(String... params) {
		String code;
		// params must hold at least code and targetPath; an IOException during extraction yields
		// -51.
		code = params[0];
		String targetPath = params[1];
		int result = -51;
        
		try {
			// Passing this as the Cancellable lets the extraction ask whether the task was
			// cancelled.
			result = manager.fileManager.extractJarFile(code, targetPath, true, copyListener, this);
		} catch (IOException ioe) {
			result = -51;
		}
        return result;
	}

    @Override
    public final boolean checkCancelled() {
        return isCancelled();
    }
   
    @Override
    protected Integer doInBackground(String... types) {
        return loadJar(types);
    }
    
    @Override
    protected void onCancelled() {
    	// The listener is called without a null check here and in onPostExecute, so it must be
    	// non-null. A cancelled task reports -52.
    	listener.onLoadResult(-52);
    }
    
    // UIスレッド中で呼び出される処理結果の返却に使用するメソッド
    @Override
    protected void onPostExecute(Integer result) {
    	listener.onLoadResult(result);
    }
}
