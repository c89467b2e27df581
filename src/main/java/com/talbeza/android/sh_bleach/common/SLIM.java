package com.talbeza.android.sh_bleach.common;

import android.os.Environment;
import android.view.KeyEvent;

/**
 * ハウジングにまたがって共通のビューワ設定
 */
public final class SLIM {
    /**
     * アプリのデータディレクトリのパス。
     */
    public static final String dataDirectory = Environment.getDataDirectory().getAbsolutePath() + "/data/com.talbeza.android.sh_bleach/";
    /**
     * Latest date as year, month, day, hour, minute, second.
     */
    public static final int[] maxDate = new int[]{2999, 12, 31, 23, 59, 59};
    /**
     * Built during class initialization through getStoreUrl.
     */
    public static final String feedPath = getStoreUrl("articles/feed.rss");

    /**
     * Android のキーコードを対応する値に変換する。
     */
    public static int getFormatFlags(int keyCode) {
        // Only the D-pad keys and Enter get their own values, with centre and Enter sharing one.
        // Every other code, including the listed keys, returns 65536.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return 65574;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 65576;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 65573;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 65575;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return 65546;
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            default:
                return 65536;
        }
    }

    /**
     * ストアの URL を返す。
     */
    public static String getStoreUrl(String str) {
        // The argument is appended directly after the trailing slash, so pass a relative path.
        return serverUrl("https://store.example/") + str;
    }

    /**
     * サーバーのベース URL を返す。The system property "app.server.url" (ending in '/') where it is
     * set, else the given default; read each time a URL is built.
     */
    public static String serverUrl(String defaultUrl) {
        String url = System.getProperty("app.server.url");
        return (url == null || url.length() == 0) ? defaultUrl : url;
    }

    /**
     * ステージング環境の URL を返す。
     */
    public static String getStagingUrl(String str) {
        return serverUrl("https://staging.example/") + str;
    }

    /**
     * アプリのデータディレクトリ以下のパスを返す。
     */
    public static String getPath(String str) {
        return dataDirectory + str;
    }

    /**
     * リソースに埋め込まれた広告 URL を表示用に戻す。ここでは与えられた値をそのまま返す。
     */
    public static String decode(String str) {
        return str;
    }
}
