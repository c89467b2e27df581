package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

/**
 * サーバからしおり情報を取得する際，しおり情報の取得の完了を通知するコールバックインターフェースです．
 */
interface ContentsInfoSync$ConnectPullResultListener {
    /**
     * しおり情報の取得の完了を通知します．
     *
     * @param connectSuccess サーバへの接続（取得）が成功すればtrue, 成功しなければfalse．
     * @param errorResponse  サーバとの接続に関する結果を返す．
     * @param jsondata しおり情報のドメインモデル. 値はnullを許す
     */
    void onResult(boolean connectSuccess, MGConnectionManager$MGResponse errorResponse, ContentsInfoJsonTools$ContentsInfoJsonData jsondata);
}
