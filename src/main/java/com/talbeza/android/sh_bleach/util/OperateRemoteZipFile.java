package com.talbeza.android.sh_bleach.util;

import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

/**
 * <div class="ja">
 *  サーバ上の Zip ファイルに対して取得や展開などの操作をするためのクラスです。
 * </div>
 *
 */
public class OperateRemoteZipFile {

    /**
     * A null response is replaced by a new MGConnectionManager$MGResponse, so the listener always gets an object
     * carrying the code. Otherwise the given response is modified in place.
     */
    static MGConnectionManager$MGResponse withErrorCode(MGConnectionManager$MGResponse response, final String errorCode) {
        if (response == null) {
            response = new MGConnectionManager$MGResponse();
        }
        response.errorCode = errorCode;
        return response;
    }

    /**
     * Zip ファイルの受信と展開の進行を受け取るリスナーです。
     */
    public interface ReceiveAndExtractZipListener {
        void onStart();

        void onResponse(MGConnectionManager$MGResponse mgResponse);

        /**
         * Called only after an HTTP 200 download, with the result of extraction.
         */
        void onFinished(boolean success);

        void onExtracting();
    }

    /**
     * 実行中のタスクを操作するためのインターフェースです。
     */
    public interface TaskInterface {
        /**
         * 処理をキャンセルする。
         *
         * @return false: すでにタスクが終了していた場合
         */
        boolean cancel();
    }
}
