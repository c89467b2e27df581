package com.talbeza.android.sh_bleach.bookshelf;

import com.talbeza.android.sh_bleach.preference.SettingActivity;

/**
 * 本棚のその他メニューから開く設定画面。設定タブと同じ設定項目を、設定タブと同じく res/xml/preference の独自の
 * 要素（process）まで読んで表示する。
 */
public class PreferencesActivity extends SettingActivity {
}
