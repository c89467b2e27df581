/*
 * Adds the shared lifecycle handling to the file manager activity. On each resume it registers a
 * CustomEventReceiver built from the application's database and account managers; on pause it
 * unregisters and clears that receiver. Before destruction it dismisses dialogs tied to this
 * activity. Unlike CustomActivity, it adds no storage checks, observers or key-event gating.
 */
package com.talbeza.android.sh_bleach.app;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.content.CustomEventReceiver;

import org.openintents.filemanager.FileManagerActivity;

public class CustomFileManagerActivity extends FileManagerActivity {

    private CustomEventReceiver eventReceiver = null;

    @Override
    public void onDestroy() {
        MGDialogManager.dismissDialogsForContext(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The null check keeps a pause without a preceding resume from failing.
        if (eventReceiver != null) {
            eventReceiver.unregister();
            eventReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PBApplication application = (PBApplication) getApplication();
        eventReceiver = new CustomEventReceiver(this, application.getDatabaseManager(),
                application.getAccountManager());
        eventReceiver.register();
    }
}
