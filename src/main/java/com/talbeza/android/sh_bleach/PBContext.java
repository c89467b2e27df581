/*
 * Declares the getters through which code reaches the application's managers. PBApplication
 * implements it by forwarding to its per-process delegate, so any getter can return null in the
 * ":gcm" process, for a secondary user, or before initialisation. It has no setters: managers are
 * created and linked by the standard delegate's onInitialize, not through this interface.
 */
package com.talbeza.android.sh_bleach;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.gcm.GCMManager;
import com.talbeza.android.sh_bleach.inapp_billing.BillingManager;
import com.talbeza.android.sh_bleach.sync.SyncManager;

interface PBContext {
    public abstract MGDatabaseManager getDatabaseManager();

    public abstract MGFileManager getFileManager();

    public abstract MGPurchaseContentsManager getPurchaseContentsManager();

    public abstract MGDownloadServiceManager getDownloadServiceManager();

    public abstract NetworkConnection getNetworkConnection();

    public abstract MGDownloadManager getDownloadManager();

    public abstract MGAccountManager getAccountManager();

    public abstract MGTaskManager getTaskManager();

    public abstract BillingManager getBillingManager();

    public abstract GCMManager getGCMManager();

    public abstract SyncManager getSyncManager();
}
