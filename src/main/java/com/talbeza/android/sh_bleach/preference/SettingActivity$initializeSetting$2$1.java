/*
 * Shows the short reset-completed toast, which the OK handler posts with a delay after defaults
 * are applied and the top list is refreshed.
 */
package com.talbeza.android.sh_bleach.preference;

import android.widget.Toast;

import com.talbeza.android.sh_bleach.R;

class SettingActivity$initializeSetting$2$1 implements Runnable {
  final SettingActivity$initializeSetting$2 listener;

  SettingActivity$initializeSetting$2$1(SettingActivity$initializeSetting$2 listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    Toast.makeText(listener.setting.context, R.string.setting_alert_title_rollback_completed, Toast.LENGTH_SHORT).show();
  }
}
