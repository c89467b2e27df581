/*
 * Acts as the Android Application entry point: onCreate chooses a delegate per process and every
 * manager getter, the pending-data and busy calls and onTerminate are forwarded to it. A process
 * whose name ends in ":gcm" gets the minimal delegate with null managers; any other process gets
 * the standard delegate, which can itself leave managers null. The two device ids from DidUtils
 * are computed on first use and cached in volatile fields. Calls made before onCreate reach a null
 * delegate.
 */
package com.talbeza.android.sh_bleach;

import android.app.Application;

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
import com.talbeza.android.sh_bleach.util.DidUtils;
import com.talbeza.android.util.ActivityManagerUtil;

public class PBApplication extends Application
    implements PBContext {
    private final String gcmProcessSuffix = ":gcm";
    private IPBApplication delegate;

    /**
     * volatile makes a cached id visible across threads; early callers may each call DidUtils
     * before one value is stored.
     */
    private volatile String did;

    @Override
    public final MGDatabaseManager getDatabaseManager() {
        return this.delegate.getDatabaseManager();
    }

    /**
     * synchronized on the application as well as on the delegate, so pending-data and busy calls
     * through this object are serialised here too.
     */
    public final synchronized void setPendingData(String data) {
        this.delegate.setPendingData(data);
    }

    @Override
    public final MGFileManager getFileManager() {
        return this.delegate.getFileManager();
    }

    @Override
    public final MGPurchaseContentsManager getPurchaseContentsManager() {
        return this.delegate.getPurchaseContentsManager();
    }

    @Override
    public final MGDownloadServiceManager getDownloadServiceManager() {
        return this.delegate.getDownloadServiceManager();
    }

    @Override
    public final NetworkConnection getNetworkConnection() {
        return this.delegate.getNetworkConnection();
    }

    @Override
    public final MGDownloadManager getDownloadManager() {
        return this.delegate.getDownloadManager();
    }

    @Override
    public final MGAccountManager getAccountManager() {
        return this.delegate.getAccountManager();
    }

    @Override
    public final MGTaskManager getTaskManager() {
        return this.delegate.getTaskManager();
    }

    @Override
    public final BillingManager getBillingManager() {
        return this.delegate.getBillingManager();
    }

    @Override
    public final GCMManager getGCMManager() {
        return this.delegate.getGCMManager();
    }

    @Override
    public final SyncManager getSyncManager() {
        return this.delegate.getSyncManager();
    }

    volatile String deviceId;

    /**
     * Asks DidUtils only when deviceId is still null and returns the cached value afterwards; a
     * null result is not cached, so the next call asks again.
     */
    final String getExtendDid() {
        String ret;
        if (this.deviceId != null) {
            ret = this.deviceId;
        } else {
            this.deviceId = DidUtils.getExtendDid(this);
            ret = this.deviceId;
        }
        return ret;
    }

    /**
     * Same lazy caching as getExtendDid; the standard delegate passes this id to most managers and
     * to sync as userId.
     */
    public final String getDid() {
        String ret;
        if (this.did != null) {
            ret = this.did;
        } else {
            this.did = DidUtils.getDid(this);
            ret = this.did;
        }
        return ret;
    }

    /**
     * The key the viewers hand to the native decryption with a content's licence: the device id,
     * the same key MGContentsManager decrypts the licences with.
     */
    public final String getContentKey() {
        return getDid();
    }

    public final synchronized String takePendingData() {
        return this.delegate.takePendingData();
    }

    public final synchronized void markBusy() {
        this.delegate.markBusy();
    }

    public final synchronized void clearBusy() {
        this.delegate.clearBusy();
    }

    public PBApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // For example a process named "com.talbeza.android.sh_bleach:gcm" takes the GCM-receive
        // delegate, while the main process name does not end with ":gcm" and takes the standard
        // one.
        if (ActivityManagerUtil.getCurrentProcessName(this).endsWith(gcmProcessSuffix)) {
            this.delegate = new PBApplication$PBApplicationForGCMReceive(this, this);
        } else {
            this.delegate = new PBApplication$PBApplicationForStandard(this, this);
        }
        // Managers exist only after this call; a getter reached before it gets null from either
        // delegate.
        this.delegate.onInitialize();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Forwards to the delegate's onTerminate. In the standard delegate that unregisters receivers
        // and clears the shared connection database.
        this.delegate.onTerminate();
    }

    public final synchronized boolean isBusy() {
        // Always false in the ":gcm" process, whose delegate keeps no busy state.
        return this.delegate.isBusy();
    }
}
