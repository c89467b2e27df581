package com.talbeza.android.sh_bleach.preference;

/**
* Process that runs once when its preference is parsed.
*/
abstract class SettingActivity$PreProcess implements SettingActivity$PublisPreferenceProcessInterface {
  final SettingActivity activity;

  SettingActivity$PreProcess(SettingActivity activity) {
      super();
      this.activity = activity;
  }  

  /**
   * Executed once by parseProcesses with null data and then discarded.
   */
  @Override
  final public int getProcessType() {
      return PPP_TYPE_PRE;
  }
}
