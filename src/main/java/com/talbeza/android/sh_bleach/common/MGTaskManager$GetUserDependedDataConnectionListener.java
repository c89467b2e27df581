package com.talbeza.android.sh_bleach.common;

/**
 * ユーザに依存するデータの取得結果を受け取るlistener
 *
 */
public interface MGTaskManager$GetUserDependedDataConnectionListener {
    /**
     * @param errorStatus 結果ステータス
     * @param resData レスポンスデータ
     * @param folderinfo 識別文字列
     */
    void onUserDataResult(int errorStatus, byte [] resData, String folderinfo);
    
}
