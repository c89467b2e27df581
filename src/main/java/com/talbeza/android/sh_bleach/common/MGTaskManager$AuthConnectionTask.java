/*
 * Sends a user authentication request off the UI thread, using five string parameters plus the
 * manager's app key and device id. It then reports the response's error code to the listener on
 * the UI thread; a cancelled task reports "L04" instead.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

/**
 * 認証処理を非同期的に呼び出すタスク.
 *
 */
public class MGTaskManager$AuthConnectionTask extends AsyncTask<String, Void, MGConnectionManager$MGResponse> {
    
    private final MGTaskManager$AuthConnectionListener listener;
    /**
     * Set from the first parameter when the background step runs; it stays null if the parameter
     * count is wrong.
     */
    private String id;
    final MGTaskManager manager;
    
    /**
     * ユーザ認証処理を行うAuthConnectionTaskを生成します.
     * executeを呼び出すことで、非同期処理を開始します。
     * @param listener 認証結果を渡されるコールバック
     */
    public MGTaskManager$AuthConnectionTask(MGTaskManager manager, MGTaskManager$AuthConnectionListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }
    
    /**
     * タスク実行のメイン処理.
     * @param params 0にid, 1にnickname, 2にmailaddress, 3にpassword, 4にapp_nameを設定した配列。長さは5.
     */
    @Override
    protected MGConnectionManager$MGResponse doInBackground(String... params) {
        // Any count other than five yields a null response, which onPostExecute reports to the
        // listener as a null error code.
        if(5 != params.length)
            return null; // 引数の長さ誤り
        MGConnectionManager$MGResponse res = null;
        id = params[0];
        String  nickname = params[1];
        String  mailad   = params[2];
        String  password = params[3];
        String  appName  = params[4];
        
        res = MGConnectionManager.authConnect(id, nickname, mailad, password, appName, manager.appKey, manager.deviceId);

        return res;
    }
    
	/**
	 * タスクキャンセル時の呼び出し
	 */
    @Override
    protected void onCancelled() {
		if (listener != null) {
			listener.onAuthResult("L04");
		}
    }
    /**
     * UIスレッド中で呼び出される処理結果の返却に使用するメソッド
     */
    @Override
    protected void onPostExecute(MGConnectionManager$MGResponse resData) {
        // Stays null when no response arrived, so the listener must accept a null code.
        String resCode = null;
        
        if (resData != null)
            resCode = resData.errorCode;
        
		if (listener != null) {
			listener.onAuthResult(resCode);
		}
    }
}
