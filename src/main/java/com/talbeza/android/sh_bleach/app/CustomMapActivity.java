/*
 * Map-based counterpart of the other custom base activities. It registers a CustomEventReceiver on
 * resume, unregisters and drops it on pause, and dismisses this activity's dialogs before
 * destruction.
 */
package com.talbeza.android.sh_bleach.app;

import com.talbeza.android.sh_bleach.PBApplication;
import com.talbeza.android.sh_bleach.common.MGDialogManager;
import com.talbeza.android.sh_bleach.content.CustomEventReceiver;
import com.google.android.maps.MapActivity;

/**
 * PBで使用するActivityのベースとなるクラス。
 * Activity共通での処理をこのクラスに継承し、実装する。
 */
public class CustomMapActivity extends MapActivity {

    private CustomEventReceiver eventReceiver = null;

    @Override
    protected void onDestroy() {
        MGDialogManager.dismissDialogsForContext(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check covers a pause with no receiver registered, such as a repeated pause.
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

	/**
	 * Always returns false, so this map activity reports that no route is displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
