/*
 * Builds a URL-encoded name=value string for web API request bodies, selected by a bit mask. Each
 * field has its own flag bit: DID 1, DMODEL 2, AID 4, AVER 8, PIN 16, EMAIL 32. appendParam adds a
 * field only when its bit is set and its value is non-null, and puts '&' between fields. The
 * device model entry always comes last and is built from Build values.
 */
package com.talbeza.android.sh_bleach.util;

import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * WebAPIのHTTPリクエストボディ用パラメータを生成するユーティリティクラスです。
 *
 */
public class GeneralWebApiParamCreater {
    /**
     * HTTPリクエストボディ用パラメータを生成します.<br>
     * 次の順序で出力されます.<br>
     * <pre>
     *   (1) DID
     *   (2) PIN
     *   (3) EMAIL
     *   (4) AID
     *   (5) AVER
     *   (6) (opt) DMODEL
     * </pre>
     * @param requiredParams 出力するパラメータ種別のフラグの組み合わせ
     * @param aid アプリケーションID
     * @param aver アプリケーションバージョン
     * @param did デバイスID
     * @param pin サーバー側に登録されたPIN
     * @param email サーバー側に登録されたEMAIL
     * @return 生成したHTTPリクエストボディ用パラメータ
     */
    public static String createParams(int requiredParams, String aid, String aver,
            String did, String pin, String email) {
        StringBuilder param = new StringBuilder();
        // Example: requiredParams 13 (1+4+8) with all values present gives DID=..&AID=..&AVER=..,
        // leaving out PIN and EMAIL.
        appendParam(param, requiredParams, 1, "DID", did);
        appendParam(param, requiredParams, 16, "PIN", pin);
        appendParam(param, requiredParams, 32, "EMAIL", email);
        appendParam(param, requiredParams, 4, "AID", aid);

        appendParam(param, requiredParams, 8, "AVER", aver);

        // The model and release strings are encoded separately and joined with literal text. An
        // encoding failure drops the whole DMODEL entry.
        if ((requiredParams & 2) == 2) {
            try {
                //URLエンコードします
                String model = StringUtils.urlEncode(Build.MODEL);
                String ver = StringUtils.urlEncode(Build.VERSION.RELEASE);
                param.append("&DMODEL=" + model + " : Android v" + ver);
            } catch (UnsupportedEncodingException e) {
                Log.w("PUBLIS", "GenelalWebApiParamCreater : MAKE_URL_PARAM_DMODEL-"
                        + e.getClass().getName());
            }
        }
        return param.toString();
    }

    /**
     * 指定の値を持つパラメータが存在すればHTTPリクエストボディ用パラメータに追加します.
     * @param param 出力対象パラメータリスト
     * @param requiredParams 出力するパラメータ種別のフラグの組み合わせ
     * @param targetFlag 評価対象フラグ
     * @param query パラメータリストの項目名を記すクエリ文字列
     * @param value 出力される値
     */
    private static void appendParam(StringBuilder param, int requiredParams, int targetFlag,
                                    String query, String value) {
        // Every bit of targetFlag must be set; with the single-bit flags used here, this is a
        // plain bit test.
        if ((requiredParams & targetFlag) == targetFlag) {
            // A requested but null value is logged and left out, so the output can lack fields the
            // mask asked for.
            if (value != null) {
                // '&' goes only between entries, so the first entry has no leading separator.
                if (param.length() != 0) {
                    param.append('&');
                }
                try {
                    param.append(query).append('=')
                            .append(StringUtils.urlEncode(value));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Log.w("PUBLIS", "GenelalWebApiParamCreater : " + query + " is null");
            }
        }
    }
}
