/*
 * Preference-screen counterpart of the other custom base activities. It registers a
 * CustomEventReceiver from the application's database and account managers on resume, unregisters
 * and drops it on pause, and dismisses this activity's dialogs before destruction.
 */
package com.talbeza.android.sh_bleach.app;

import android.preference.PreferenceActivity;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.content.CustomEventReceiver;

public class CustomPreferenceActivity extends PreferenceActivity {

    private CustomEventReceiver eventReceiver = null;

    @Override
    protected void onDestroy() {
        MGDialogManager.dismissDialogsForContext(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check covers a pause with no registered receiver, and clearing the field lets
        // the next resume create a fresh one.
        if (eventReceiver != null) {
            eventReceiver.unregister();
            eventReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PBApplication application = (PBApplication) getApplication();
        eventReceiver = new CustomEventReceiver(this, application.getDatabaseManager(),
                application.getAccountManager());
        eventReceiver.register();
    }
}
