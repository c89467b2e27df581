/*
 * Adapts the purchase contents manager's user-dependent contents-list sync to the SyncTargetBase
 * contract for CONTENTSLIST_USER_DEPEND. sync first asks the sync tools whether a sync is
 * available; if not, it reports RESULT_NG_BAD_CONDITION at once. Otherwise it starts the tools'
 * sync and translates the result delivered to its callback into the SyncTargetBase$Result of the
 * same name. initialize must run before isReady or sync, because both read the tools captured
 * there.
 */
package com.talbeza.android.sh_bleach.sync.content_list.user_depend;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$ContentsManagerToolsForSync;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.sync.SyncConfig$SyncType;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncManager$SyncManagerRequestInterface;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$Result;
import com.talbeza.android.sh_bleach.sync.SyncTargetBase$SyncTargetListener;

public class SyncTargetContentsListUserDepended implements SyncTargetBase {

    /**
     * Volatile, so the references written by initialize are visible to reads on other threads.
     */
    private volatile MGPurchaseContentsManager purchaseContentsManager;
    private volatile MGPurchaseContentsManager$ContentsManagerToolsForSync toolsForSync;

    @Override
    public final void initialize(MGFileManager fileManager, MGPurchaseContentsManager contentsManager, MGDatabaseManager databaseManager, MGAccountManager accountManager, NetworkConnection networkConnection, MGDownloadManager downloadManager, MGDownloadServiceManager downloadServiceManager, SyncManager syncManager, String contextUserId) {
        this.purchaseContentsManager = contentsManager;
        // The syncTools reference is read once here, so a later reassignment of that field on the
        // manager is not seen by this target; a null contents manager throws at this line.
        this.toolsForSync = purchaseContentsManager.syncTools;
    }

    @Override
    public final void sync(SyncConfig$SyncType type, final SyncTargetBase$SyncTargetListener syncTargetListener) {
        if(!isReady()) {
            // Nothing is started when the tools are unavailable; the listener gets the failure
            // synchronously, with no response.
            syncTargetListener.onSyncResult(SyncTargetBase$Result.RESULT_NG_BAD_CONDITION, null);
            return;
        }

        toolsForSync.startSync(new MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener() {
            @Override
            public final void onSyncResult(MGPurchaseContentsManager$ContentsManagerUserDependedSyncResultListener$Result result, MGConnectionManager$MGResponse response) {
                // Each handled result maps to the SyncTargetBase$Result of the same name and
                // passes the response on unchanged; no inner result maps to
                // RESULT_NG_BAD_CONDITION.
                switch(result){
                    case RESULT_OK:
                        syncTargetListener.onSyncResult(SyncTargetBase$Result.RESULT_OK, response);
                        break;
                    case RESULT_OK_NOUPDATE:
                        syncTargetListener.onSyncResult(SyncTargetBase$Result.RESULT_OK_NOUPDATE, response);
                        break;
                    case RESULT_NG_WITH_DATABASE:
                        syncTargetListener.onSyncResult(SyncTargetBase$Result.RESULT_NG_WITH_DATABASE, response);
                        break;
                    case RESULT_NG_WITH_NETWORK:
                        syncTargetListener.onSyncResult(SyncTargetBase$Result.RESULT_NG_WITH_NETWORK, response);
                        break;
                    case RESULT_NG:
                        syncTargetListener.onSyncResult(SyncTargetBase$Result.RESULT_NG, response);
                        break;
                    // Any other result value lands here, and the caller's listener is not called
                    // at all.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The request interface is not kept, so this target has no cancellation or suspend check of
     * its own.
     */
    @Override
    public final void setRequestInterface(SyncManager$SyncManagerRequestInterface syncManagerRequestInterface) {
        //管理インターフェースは不要
    }

    @Override
    public final boolean isReady() {
        // Readiness is whatever the sync tools report; sync calls this again itself before
        // starting.
        return toolsForSync.isSyncAvailable();
    }

    @Override
    public final boolean isSupported(SyncConfig$SyncType type){
        return type == SyncConfig$SyncType.CONTENTSLIST_USER_DEPEND;
    }

    @Override
    public final boolean isWifiOnly() {
        return false;
    }

    @Override
    public final boolean isCancelable() {
        return false;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final boolean isExclusive() {
        return false;
    }

    @Override
    public final int getRetryCount() {
        return 0;
    }

    @Override
    public final int getMaxRetries() {
        return 0;
    }

    @Override
    public final boolean isAlwaysRun() {
        // Returns false, unlike the batch download target, which always runs.
        return false;
    }
}
