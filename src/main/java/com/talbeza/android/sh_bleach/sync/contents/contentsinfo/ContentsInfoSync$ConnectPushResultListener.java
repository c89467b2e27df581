package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

/**
 * サーバへしおり情報を送信する際，処理の完了を通知するコールバックインターフェースです．
 */
public interface ContentsInfoSync$ConnectPushResultListener {
    /**
     * しおり情報の送信の完了を通知します．
     *
     * @param connectSuccess サーバへの接続が成功すればtrue, 成功しなければfalse．
     * @param errorResponse  サーバとの接続に関する結果を返す．
     */
    public void onResult(boolean connectSuccess, MGConnectionManager$MGResponse errorResponse);
}
