/*
 * Contract for processes attached to a preference; getProcessType returns one of the three
 * constants, and that type decides when execute runs.
 */
package com.talbeza.android.sh_bleach.preference;

/**
* Process attached to a preference.
*/
interface SettingActivity$PublisPreferenceProcessInterface {
  final public int PPP_TYPE_PRE       = 1;
  final public int PPP_TYPE_ONCLICK   = 2;
  final public int PPP_TYPE_OBSERVE   = 3;
  boolean execute(SettingActivity$PublisPreference preference, Object data);
  public int getProcessType();
}
