/*
 * Builds the requests that pull bookmark information from the store server and push it back, and
 * returns either the connection manager's response or a locally made error response. Both methods
 * check the same inputs in the same order: an empty did yields error code "100" and a null or
 * empty id yields "L08", and no request is sent in either case. Pull sends the credentials and an
 * optional last sync time as a query string on the pull URL. Push sends the credentials, a
 * protocol version, an optional first-sync flag and the JSON payload as a form body to the push
 * URL.
 */
package com.talbeza.android.sh_bleach.sync.contents.contentsinfo;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.SLIM;
import com.talbeza.android.sh_bleach.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * お気に入り本棚通信
 */
class ContentsInfoSyncConnect {

    /**
     * Both endpoints are resolved once, when the class is initialized, and every request reuses
     * them.
     */
    private static final String pushPath = SLIM.getStoreUrl("account_bookmark_info/push");
    private static final String pullPath = SLIM.getStoreUrl("account_bookmark_info/pull");

    /**
     * Shared failure result for a missing id or an encoding failure; each call returns a new
     * response carrying only the error code "L08".
     */
    private static MGConnectionManager$MGResponse newErrorResponse() {
        MGConnectionManager$MGResponse response = new MGConnectionManager$MGResponse();
        response.errorCode = "L08";
        return response;
    }

    /**
     * コンテンツ情報を取得する
     *
     * @param did         ログイン情報-DID
     * @param id          ログイン情報-EMAIL
     * @param pass        ログイン情報-PIN
     * @param applicationId  アプリID
     * @param appVer      アプリバージョン
     * @param lastSyncDate 前回同期時刻
     *
     * @return レスポンスデータ
     */
    static MGConnectionManager$MGResponse pullBookmarkInfo(String did, String id,
            String applicationId, String appVer, String pass, String lastSyncDate) {
        MGConnectionManager$MGResponse response = null;
        // 必須情報判定
        if (did.length() == 0) {
            // An empty did gets its own code "100", distinct from the "L08" used when id is
            // missing.
            response = new MGConnectionManager$MGResponse();
            response.errorCode = "100";
        } else if (id == null || id.length() == 0) {
            response = newErrorResponse();
        } else {
            try {
                // URL作成
                final StringBuilder builder = new StringBuilder(pullPath);
                // Only EMAIL, PIN and LAST_SYNC are URL-encoded, while DID, AID and AVER are
                // appended as given; e.g. did "d1" gives pullPath + "?DID=d1&EMAIL=" followed by
                // the encoded id.
                builder.append("?DID=").
                        append(did);
                builder.append("&EMAIL=").
                        append(StringUtils.urlEncode(id));
                builder.append("&PIN=").
                        append(StringUtils.urlEncode(pass));
                builder.append("&AID=").
                        append(applicationId);
                builder.append("&AVER=").
                        append(appVer);

                // パラメータ
                // 前回同期時刻セット
                if (lastSyncDate != null) {
                    // With a null lastSyncDate the query ends at AVER and no LAST_SYNC parameter
                    // is sent.
                    builder.append("&LAST_SYNC=").
                            append(StringUtils.urlEncode(lastSyncDate));
                }
                // 接続,レスポンス確認
                response = MGConnectionManager.requestWithTimeouts(
                        builder.toString(), null, true,
                        -1, -1);

            } catch (UnsupportedEncodingException e) {
                // UTF-8非対応エラー
                e.printStackTrace();
                // Returning here bypasses the shared return below, so the caller gets the "L08"
                // response instead of a partly built request.
                return newErrorResponse();
            }
        }
        return response;
    }

    /**
     * コンテンツ情報をサーバーに上げる
     *
     * @param did         ログイン情報-DID
     * @param id          ログイン情報-EMAIL
     * @param pass        ログイン情報-PIN
     * @param applicationId  アプリID
     * @param appVer      アプリバージョン
     * @param json        送信するデータ
     * @param firstSync 初回リクエストフラグ
     *
     * @return レスポンスデータ
     */
    static MGConnectionManager$MGResponse pushBookmarkInfo(String did, String id, String applicationId,
            String appVer, String pass, String json, boolean firstSync) {
        MGConnectionManager$MGResponse response = null;
        // 必須情報判定
        if (did.length() == 0) {
            response = new MGConnectionManager$MGResponse();
            response.errorCode = "100";
        } else if (id == null || id.length() == 0) {
            response = newErrorResponse();
        } else {
            try {
                // Unlike pull, the parameters form a request body with no leading "?", and that
                // body is posted to pushPath rather than appended to the URL.
                StringBuilder builder = new StringBuilder("DID=").
                        append(did);
                builder.append("&EMAIL=").
                        append(StringUtils.urlEncode(id));
                builder.append("&PIN=").
                        append(StringUtils.urlEncode(pass));
                builder.append("&AID=").
                        append(applicationId);
                builder.append("&AVER=").
                        append(appVer);
                // 通信バージョン設定
                builder.append("&PVER=").append("1");

                // 初回の場合オプション設定
                if (firstSync) {
                    // first_sync is added only when firstSync is true; otherwise the parameter is
                    // absent rather than sent as false. The json value follows it and is encoded
                    // like EMAIL and PIN.
                    builder.append("&first_sync=").append("true");
                }

                // パラメータ
                builder.append("&json=").
                        append(StringUtils.urlEncode(json));

                // 接続,レスポンス確認
                response = MGConnectionManager.postRequest(pushPath, builder.toString(), false, 0, 5000L);
            } catch (UnsupportedEncodingException e) {
                // UTF-8非対応エラー
                e.printStackTrace();
                return newErrorResponse();
            }
        }
        return response;
    }
}
