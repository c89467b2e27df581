/*
 * Base for click processes: parseProcesses keeps them on the preference, and runClickProcesses
 * runs them with null data when the row is tapped.
 */
package com.talbeza.android.sh_bleach.preference;

/**
* Process that runs when its preference is clicked.
*/
abstract class SettingActivity$OnClickProcess implements SettingActivity$PublisPreferenceProcessInterface {
  final SettingActivity activity;

   SettingActivity$OnClickProcess(SettingActivity activity) {
       super();
       this.activity = activity;
   }

   @Override
   final public int getProcessType() {
       return PPP_TYPE_ONCLICK;
   }
}
