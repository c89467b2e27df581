/*
 * Reacts to notices from PublisPreferenceManager, whose data is a setting key written as a number
 * in text. Keys that isReflowSettingKey accepts go to UI handler message 10 for a full rebuild.
 * Other keys apply at once through applySettingChange with mode 2.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;

import java.util.Observable;
import java.util.Observer;

class ReaderActivity$PreferenceObserver implements Observer {

    final ReaderActivity    activity;

    ReaderActivity$PreferenceObserver(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void update(Observable observable, Object data) {
        if ((observable instanceof PublisPreferenceManager)) {
            // Data that is not an integer string throws NumberFormatException, and null data
            // throws NullPointerException.
            if (!ReaderActivity.isReflowSettingKey(Integer.parseInt(data.toString()))) {
                ReaderActivity.applySettingChange(this.activity, 2, false);
            } else {
                this.activity.uiHandler.sendEmptyMessage(10);
            }
        }
    }

}
