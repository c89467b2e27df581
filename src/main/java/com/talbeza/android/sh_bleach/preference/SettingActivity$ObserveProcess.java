package com.talbeza.android.sh_bleach.preference;

/**
* Process that runs when an observed object notifies a change.
*/
abstract class SettingActivity$ObserveProcess implements SettingActivity$PublisPreferenceProcessInterface {
  final SettingActivity activity;

   SettingActivity$ObserveProcess(SettingActivity activity) {
       super();
       this.activity = activity;
   }

   /**
    * The screen passes updates only from an Observable whose runtime class is exactly this class.
    */
   public abstract Class<?> getObservedClass();

   @Override
   final public int getProcessType() {
       return PPP_TYPE_OBSERVE;
   }
}
