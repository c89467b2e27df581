package com.talbeza.android.sh_bleach.bookshelf;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talbeza.android.sh_bleach.R;

/**
 * 本棚のその他メニューから開く設定画面。設定タブと同じ設定項目を表示する。
 */
public class PreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
    }
}
