/*
 * Key filter for the reset dialog: returning true consumes the key, so
 * MGDialogManager.shouldPassKeyEvent decides which keys the dialog never handles.
 */
package com.talbeza.android.sh_bleach.preference;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talbeza.android.sh_bleach.common.MGDialogManager;

class SettingActivity$initializeSetting$3 implements DialogInterface.OnKeyListener {
  final SettingActivity$initializeSetting setting;

  SettingActivity$initializeSetting$3(SettingActivity$initializeSetting setting) {
    this.setting = setting;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return MGDialogManager.shouldPassKeyEvent(keyCode);
  }
}
