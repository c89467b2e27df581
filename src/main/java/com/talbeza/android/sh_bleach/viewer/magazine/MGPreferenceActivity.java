/*
 * Shows the viewer settings from maga_viewer_preferences. When paused for any reason other than a
 * back press, it tells registered receivers through ViewerUtil that another app came forward. The
 * reset item clears all stored settings, writes the defaults again, and rebuilds the screen by
 * calling setupPreferences again.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.app.CustomPreferenceActivity;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;

public class MGPreferenceActivity extends CustomPreferenceActivity {

    // onPauseで通知を送るかどうかのフラグ（戻るキー押下時はfalse）
    private boolean saveOnPause = Boolean.valueOf(true);

    final void setupPreferences() {

        this.addPreferencesFromResource(R.xml.maga_viewer_preferences);

        // mgv_orientationが指定されている場合は画面回転ロックの設定を無効にする
        int orientation = getIntent().getIntExtra("mgv_orientation", 0);
        // Any nonzero mgv_orientation extra disables the rotate-lock check box. The resource must
        // define that key, or findPreference returns null here.
        if (orientation != 0) {
            CheckBoxPreference chkPref = (CheckBoxPreference) findPreference(getString(R.string.maga_setting_is_screenrotatelock));
            chkPref.setEnabled(false);
        }

        Preference p = findPreference(this.getString(R.string.maga_setting_reset_data));

        p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {

                MGPreference.clearPreferences(MGPreferenceActivity.this);
                MGPreference.setDefaultPreferences(MGPreferenceActivity.this);

                // Settingの再構築
                if (getPreferenceScreen() != null && getPreferenceScreen().getPreferenceCount() > 0) {
                    getPreferenceScreen().removeAll();
                }
                setupPreferences();

                return true;
            }

        });

    }

    @Override
    public void onBackPressed() {
        // Cleared before finishing so the onPause that follows skips the broadcast. onResume sets
        // it back to true.
        saveOnPause = Boolean.valueOf(false);
        super.onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Settingの設定
        this.setupPreferences();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (saveOnPause) {
            //登録されているBroadcastReceiverに対して、本アプリ以外がフォアグラウンドになったことを伝える
            ViewerUtil.sendOnChangeOtherAppBroadcast(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        saveOnPause = Boolean.valueOf(true);
    }
}
