package com.talbeza.android.sh_bleach;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talbeza.android.sh_bleach.viewer.magazine.MGBrowserActivity;

/**
 * アプリ内ブラウザを起動するクラス。
 */
public class BrowserStarter {

    /**
     * アプリ内ブラウザ(DEFAULT)で URL を開きます。
     *
     * @param context コンテキスト
     * @param url 開く URL
     * @param extra ブラウザに渡すオプション(useExtInterface, fullscreen, screenOrientation)。null 可
     * @return 起動できた場合 true
     */
    public static boolean startBrowser(Context context, String url, Bundle extra) {
        return startBrowser(context, url, BrowserStarter$BrowserType.DEFAULT, extra);
    }

    /**
     * 指定した種類のブラウザで URL を開きます。
     * DEFAULT は URL を data に、WITHOUT_HEADER_FOOTER は extra "url" に入れ、
     * どちらもオプションを extra "extra" に入れて渡します。
     *
     * @param context コンテキスト
     * @param url 開く URL
     * @param type ブラウザの種類
     * @param extra ブラウザに渡すオプション。null 可
     * @return 起動できた場合 true
     */
    public static boolean startBrowser(Context context, String url, BrowserStarter$BrowserType type, Bundle extra) {
        if (url == null) {
            return false;
        }
        Intent intent = new Intent();
        if (type == BrowserStarter$BrowserType.WITHOUT_HEADER_FOOTER) {
            intent.setClass(context, MGBrowserActivity.class);
            intent.putExtra("url", url);
        } else {
            intent.setClass(context, DefaultWebActivity.class);
            intent.setData(Uri.parse(url));
        }
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
