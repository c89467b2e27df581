/*
 * Holds one-time SDK setup and the fixed ad size. init loads Config once and records that it ran,
 * init(Context) also keeps the application context, and the size getters convert 320 by 48 dp to
 * pixels.
 */
package com.talbeza.netad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 広告SDKの初期化と共通値
 */
public class NetAd {
    /** 広告の幅(dp) */
    private static final int AD_WIDTH_DP = 320;
    /** 広告の高さ(dp) */
    private static final int AD_HEIGHT_DP = 48;
    private static boolean initialized = false;
    private static boolean debug = false;
    private static Context appContext = null;

    private NetAd() {
    }

    /**
     * 初期化する。2回目以降は何もしない
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // 設定を読み込んでおく
        Config.getInstance();
        initialized = true;
    }

    /**
     * アプリケーションのContextを保持して初期化する
     */
    public static synchronized void init(Context context) {
        // Only the first non-null context is kept, and only as its application context, so an
        // Activity passed in is not retained.
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        init();
    }

    /**
     * デバッグログを出すかどうか
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * 広告の幅(px)
     */
    public static int getAdWidth(Context context) {
        return toPixels(context, AD_WIDTH_DP);
    }

    /**
     * 広告の高さ(px)
     */
    public static int getAdHeight(Context context) {
        return toPixels(context, AD_HEIGHT_DP);
    }

    private static int toPixels(Context context, int dp) {
        // Without a context the dp value comes back unchanged, as if the density were 1.
        if (context == null) {
            return dp;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to nearest: 48 dp at density 1.5 is 72.0 + 0.5, which
        // becomes 72 px.
        return (int) (dp * metrics.density + 0.5f);
    }
}
