/*
 * Runs an externally supplied connection on a background thread and, back on the UI thread, passes
 * the error code of any non-null response to the connection manager's parser.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;
import android.util.Log;

/**
 * ユーザ設定処理を非同期的に呼び出すクラス。
 */
public class MGTaskManager$AccountAuthRequest extends AsyncTask<Void, Void, MGConnectionManager$MGResponse> {
    
    /**
     * Must be assigned before execute, because the background step calls it directly.
     */
    MGTaskManager$AccountAuthConnectionInterface connection;
    
    private MGConnectionManager$MGResponse fetchResponse() {
        if(null == connection) {
            new RuntimeException("\"AccountAuthConnectionInterface\" has been not set.");
        }
        MGConnectionManager$MGResponse result = null;
        try {
            // Any exception from connect is logged and becomes a null result, so onPostExecute
            // then does nothing.
            result = connection.connect();
        } catch (Exception e) {
            Log.w("AccountAuthRequest", "Account auth request failed.", e);
        }

        return result;
    }
    
    /**
     * タスク実行のメイン処理.
     */
    @Override
    protected MGConnectionManager$MGResponse doInBackground(Void... params) {
        return fetchResponse();
    }
    
    /**
     * UIスレッド中で呼び出される処理結果の返却に使用するメソッド
     */
    @Override
    protected void onPostExecute(MGConnectionManager$MGResponse result) {
        if (null == result) {
            return;
        }
        String resCode = result.errorCode;
        MGConnectionManager.parseErrorCode(resCode);
    }
}
