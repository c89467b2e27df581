/*
 * OK button of the reset confirmation: it restores default values, refreshes the top screen's
 * list, and shows a completion toast 300 ms later.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.DialogInterface;
import android.os.Handler;

class SettingActivity$initializeSetting$2 implements DialogInterface.OnClickListener {
  final SettingActivity$initializeSetting setting;

  SettingActivity$initializeSetting$2(SettingActivity$initializeSetting setting) {
    this.setting = setting;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PublisPreferenceManager manager = PublisPreferenceManager.getInstance();

    if (null != manager) {
        manager.applyDefaults();
        // Only the top screen's list is refreshed here; nested pages redraw when replaceView shows
        // them again.
        setting.activity.topPreference.adapter.notifyDataSetChanged();
        Handler handler = new Handler();
        handler.postDelayed(new SettingActivity$initializeSetting$2$1(this), 300L);
    }
  }
}
