/*
 * Holds a static list pairing each app type with an Android package name, filled once when the
 * class loads; both entries are TWITTER packages.
 */
package com.talbeza.android.sh_bleach.twitter;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class TwitterConfig {
    /** AppType 毎のアプリパッケージを追加したリスト */
    public static final List<Pair<TwitterConfig$AppType, String>> appList = new ArrayList<Pair<TwitterConfig$AppType, String>>();

    static {
        appList.add(new Pair<TwitterConfig$AppType, String>(TwitterConfig$AppType.TWITTER, "com.twitter.android"));
        appList.add(new Pair<TwitterConfig$AppType, String>(TwitterConfig$AppType.TWITTER, "jp.r246.twicca"));
    }
}
