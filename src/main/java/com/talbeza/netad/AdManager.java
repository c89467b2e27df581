/*
 * Holds one process-wide request URL in a static field; register and setRequestUrl replace it, and
 * getRequestUrl reads it under the same class lock.
 */
package com.talbeza.netad;

import android.content.Context;

/**
 * 広告の取得先URLを管理する。NetAdRestClientは生成時にこのURLを取得先かつ設定の保存キーとして用いる。
 */
public class AdManager {
    /**
     * Null until register or setRequestUrl is called.
     */
    private static String requestUrl = null;

    private AdManager() {
    }

    /**
     * 広告の取得先を登録する
     * @param url 取得先URL
     */
    public static void register(String url) {
        setRequestUrl(url);
    }

    public static synchronized void setRequestUrl(String url) {
        requestUrl = url;
    }

    public static synchronized String getRequestUrl() {
        return requestUrl;
    }

    /**
     * 実行中のアプリケーション名(パッケージ名)を返す。取得できない場合はnull
     */
    public static String getApplicationName(Context context) {
        // A null context gives null instead of throwing.
        if (context == null) {
            return null;
        }
        return context.getPackageName();
    }
}
