/*
 * Off the UI thread, clears the directory of each combined code named by the integer parameters,
 * on the writable storage the file manager finds.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

import java.io.IOException;

public class MGTaskManager$LoadCombinedJarContentsTask extends AsyncTask<Integer, Void, Boolean> {
	MGTaskManager manager;

	/*
	 * Combinedコンテンツの展開処理
	 */
	private Boolean loadCombined(Integer... params) {
		// Without writable storage nothing is cleaned and the result is false.
		String targetStorage = MGFileManager.findWritableStorage();
		if (targetStorage == null) {
			return false;
		}
		int i = 0;
		try {
			while( i < params.length) {
				// Each parameter indexes CombinedDelivery.codes. The first IOException returns
				// false, and directories cleaned before it stay cleaned.
				String code = CombinedDelivery.codes[params[i++]];
	    		manager.fileManager.cleanDirectory(code, targetStorage);
			}
		} catch(IOException ioe) {
			return false;
		}
		return true;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		return loadCombined(params);
	}

    /**
     * UIスレッド中で呼び出される処理結果の返却に使用するメソッド
     */
	@Override
    protected void onPostExecute(Boolean result) {
		result.booleanValue();
	}
}
