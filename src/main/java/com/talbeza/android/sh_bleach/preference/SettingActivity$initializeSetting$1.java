/*
 * Negative button of the reset confirmation: it closes the dialog and leaves the stored preference
 * values unchanged.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.DialogInterface;

class SettingActivity$initializeSetting$1 implements DialogInterface.OnClickListener {
  final SettingActivity$initializeSetting setting;

  SettingActivity$initializeSetting$1(SettingActivity$initializeSetting setting) {
    this.setting = setting;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
