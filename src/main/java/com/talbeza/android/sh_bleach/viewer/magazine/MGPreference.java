/*
 * Holds the viewer's default settings and writes them into the default SharedPreferences only
 * once. setDefaultPreferences checks a marker key; if the marker is missing, it stores the yubi
 * icon, amiami, page number and rotate-lock defaults together with the marker. clearPreferences
 * wipes the whole default preference file, so the next setDefaultPreferences call writes the
 * defaults again.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talbeza.android.sh_bleach.R;

class MGPreference {
    public static final boolean PREFERENCE_USE_SHOW_PAGE_NUMBER     = true;
    public static final boolean PREFERENCE_USE_SCREEN_ROTATE_LOCK   = false;
    public static final boolean PREFERENCE_USE_SHOW_YUBI_ICON       = true;
    public static final boolean PREFERENCE_USE_SHOW_AMIAMI          = true;

    boolean   mUseLandscapeScroll;
    boolean   mShowYubiIcon;
    boolean   mScreenRotateLock;
    boolean   mShowPageNum;
    boolean   mShowAmiAmi;

    public static void clearPreferences(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously, so the cleared state is stored before a following
        // setDefaultPreferences reads the marker.
        editor.clear();
        editor.commit();
    }

    public static void setDefaultPreferences(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // The marker is read with a default of false, so a new or cleared store gets the defaults.
        // After that, values the user changed are never overwritten.
        if (!pref.getBoolean(context.getString(R.string.maga_setting_is_default_set), false)) {
            //start of initialize
            SharedPreferences.Editor editor = pref.edit();

            //テキストポインターをデフォルトで表示する
            editor.putBoolean(context.getString(R.string.maga_setting_is_showyubi), PREFERENCE_USE_SHOW_YUBI_ICON);
            //あみあみ表示をデフォルトで表示する
            editor.putBoolean(context.getString(R.string.maga_setting_is_showamiami), PREFERENCE_USE_SHOW_AMIAMI);
            //ページ番号を表示する
            editor.putBoolean(context.getString(R.string.maga_setting_is_pagenum), PREFERENCE_USE_SHOW_PAGE_NUMBER);
            //画面回転ロックを初回は無効にする
            editor.putBoolean(context.getString(R.string.maga_setting_is_screenrotatelock), PREFERENCE_USE_SCREEN_ROTATE_LOCK);

            // The marker goes into the same commit as the defaults, so both are stored together.
            editor.putBoolean(context.getString(R.string.maga_setting_is_default_set), true);
            editor.commit();
            //end of initialize
        }

    }
}
