/*
 * App-wide paths and settings, all fixed when the class first loads. assetDir copies
 * SLIM.dataDirectory once at that moment, so every path built from it keeps that value even if the
 * source changes later. The non-final fields, such as fontPath, zoomScale and debugEnabled, can be
 * reassigned at runtime.
 */
package com.talbeza.android.nfbookreader;

import android.os.Environment;

import com.talbeza.android.nfbookreader.aozora.UnitUtils$Unit;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.SLIM;

public final class StaticConfig {
    public static final String ocfId = "com.talbeza.android.sh_bleach" + ".OCF";
    public static final String assetDir;
    public static final String externalDir;
    public static String fontPath;
    public static String soPath;
    public static String stringFlagOne;
    public static String stringFlagTwo;
    public static final String configPath;
    public static final int defaultAnimation;
    public static final int comicAnimationType;
    public static float zoomScale;
    public static int resIdPrimary = R.drawable.scroll_indicator_vertical;
    public static int resIdSecondary = R.drawable.scroll_indicator_horizontal;
    public static final UnitUtils$Unit unitDefault;
    public static final UnitUtils$Unit unitPoint;
    public static boolean debugEnabled;

    static {
        assetDir = SLIM.dataDirectory;
        externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + "com.talbeza.android.sh_bleach";
        // These paths are joined by plain concatenation, so they point inside assetDir only when
        // it ends with a separator.
        fontPath = assetDir + "libOTFShinGo.otf";
        soPath = assetDir + "lib/libOTFRyumin.so";
        stringFlagOne = "e";
        stringFlagTwo = "e";
        configPath = assetDir + "config.plist";
        // Stored as ordinals, so reordering the PageView$AnimationType constants changes these
        // values.
        defaultAnimation = PageView$AnimationType.SLIDE.ordinal();
        comicAnimationType = PageView$AnimationType.SLIDE.ordinal();
        zoomScale = 1.0F;
        unitDefault = UnitUtils$Unit.PIXEL;
        unitPoint = UnitUtils$Unit.POINT;
        debugEnabled = false;
    }
}
