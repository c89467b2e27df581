package com.talbeza.android.sh_bleach.common;

/**
 * AuthConnectionTask実行時のコンストラクタに設定するCallback用のinterface.
 * ユーザ認証の結果を通知する。
 *
 */
public interface MGTaskManager$AuthConnectionListener {
    /**
     * 認証結果を渡されます.
     * @param errorCode エラーコード
     */
    void onAuthResult(String errorCode);
}
