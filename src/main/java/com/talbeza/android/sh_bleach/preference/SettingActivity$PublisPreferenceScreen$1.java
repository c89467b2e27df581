/*
 * Runs on the screen's handler thread after an Observable notifies the screen, passing the
 * notification data to each matching observe process of the screen's rows.
 */
package com.talbeza.android.sh_bleach.preference;

import java.util.Observable;

class SettingActivity$PublisPreferenceScreen$1 implements Runnable {
  final SettingActivity$PublisPreferenceScreen screen;
  final Observable observable;
  final Object data;

  SettingActivity$PublisPreferenceScreen$1(SettingActivity$PublisPreferenceScreen screen, Observable observable, Object data) {
    super();
    this.screen = screen;
    this.observable = observable;
    this.data = data;
  }

  @Override
  public void run() {
    int size = screen.adapter.getCount();
    boolean needUpdate = false;
    for (int index = 0; index < size; ++index) {
        SettingActivity$PublisPreference preference = screen.adapter.getPreference(index);
        int procNum = preference.processes.size();
        for (int procIndex = 0; procIndex < procNum; ++procIndex) {
            // Matching is by exact class: the observable's runtime class must equal
            // getObservedClass, so an instance of a subclass does not match.
            SettingActivity$PublisPreferenceProcessInterface process = preference.getProcess(procIndex);
            // Notify event on ObserveProcess
            if (process.getProcessType() == SettingActivity$PublisPreferenceProcessInterface.PPP_TYPE_OBSERVE
                    && ((SettingActivity$ObserveProcess)process).getObservedClass() == observable.getClass()) {
                if (process.execute(preference, data)) {
                    needUpdate = true;
                }
            }
        }
    }
    // The list is refreshed once, and only when some process returned true, so the rows rebuild
    // with their new enabled state.
    if (needUpdate) {
        screen.adapter.notifyDataSetChanged();
    }
  }
}
