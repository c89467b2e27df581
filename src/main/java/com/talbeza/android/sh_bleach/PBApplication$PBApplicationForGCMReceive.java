/*
 * Stands in as the application delegate in the process whose name ends in ":gcm". onInitialize
 * only sets up storage paths and preferences from the given context, and every manager getter
 * returns null. Pending data, busy state and termination do nothing here, so code running in this
 * process must not depend on any manager or on stored state.
 */
package com.talbeza.android.sh_bleach;

import android.content.Context;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.StorageManager;
import com.talbeza.android.sh_bleach.gcm.GCMManager;
import com.talbeza.android.sh_bleach.inapp_billing.BillingManager;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.sh_bleach.sync.SyncManager;

class PBApplication$PBApplicationForGCMReceive
    implements IPBApplication {

    private final Context context;
    final PBApplication app;

    /**
     * Both arguments come from PBApplication.onCreate, which passes itself for each; context is
     * what onInitialize hands to storage and preference setup.
     */
    PBApplication$PBApplicationForGCMReceive(PBApplication app, Context context) {
        this.app = app;
        this.context = context;
    }

    @Override
    public final MGDatabaseManager getDatabaseManager() {
        // No manager is ever built in this delegate, so PBApplication.getDatabaseManager and the
        // other forwarded getters yield null in this process.
        return null;
    }

    /**
     * The value is dropped, so takePendingData returns null whatever was passed here.
     */
    @Override
    public final synchronized void setPendingData(String data) {
    }

    @Override
    public final MGFileManager getFileManager() {
        return null;
    }

    @Override
    public final MGDownloadServiceManager getDownloadServiceManager() {
        return null;
    }

    @Override
    public final MGPurchaseContentsManager getPurchaseContentsManager() {
        return null;
    }

    @Override
    public final NetworkConnection getNetworkConnection() {
        return null;
    }

    @Override
    public final MGDownloadManager getDownloadManager() {
        return null;
    }

    @Override
    public final MGAccountManager getAccountManager() {
        return null;
    }

    @Override
    public final MGTaskManager getTaskManager() {
        return null;
    }

    @Override
    public final BillingManager getBillingManager() {
        return null;
    }

    @Override
    public final SyncManager getSyncManager() {
        return null;
    }

    @Override
    public final GCMManager getGCMManager() {
        return null;
    }

    @Override
    public final void onInitialize() {
        // Storage paths are set before preferences are initialised, the same order the standard
        // delegate follows.
        StorageManager.initStoragePaths(context);
        PublisPreferenceManager.init(context);
    }

    @Override
    public final void onTerminate() {
    }


    @Override
    public final synchronized String takePendingData() {
        return null;
    }

    @Override
    public final synchronized void markBusy() {
    }

    @Override
    public final synchronized void clearBusy() {
    }

    @Override
    public final synchronized boolean isBusy() {
        // Stays false whatever markBusy or clearBusy were called with before.
        return false;
    }

}
