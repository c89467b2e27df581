package com.talbeza.android.sh_bleach.common;

/**
 * DownloadConnectionTaskの結果を通知するListenerのインターフェース。
 *
 */
public interface MGTaskManager$DownloadConnectionListener {
    /**
     * ダウンロード処理の結果を渡されます.
     * @param errorStatus 結果ステータス
     */
    void onDownloadResult(int errorStatus);
}
