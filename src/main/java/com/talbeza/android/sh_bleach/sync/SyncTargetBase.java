/*
 * Contract that each sync target implements so a sync manager can drive it: hand it the shared
 * managers, give it the request interface, ask whether it supports a type and is ready, then call
 * sync, which reports through SyncTargetBase$SyncTargetListener. The flag and count getters
 * describe how the target should be scheduled: Wi-Fi only, cancelable, exclusive, always run,
 * priority and retries. In the implementations shown, initialize, and for some also
 * setRequestInterface, has to run before isReady or sync, because those methods read what was
 * stored there.
 */
package com.talbeza.android.sh_bleach.sync;

import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;

/**
 * Each implementation here answers isSupported for exactly one SyncType and returns constant
 * flags, priorities and retry counts, differing only on isAlwaysRun; sync reports either directly
 * at its end or from inside another component's callback.
 */
public interface SyncTargetBase {

    /**
     * 同期に必要なマネージャ類を受け取って初期化する
     */
    public abstract void initialize(MGFileManager fileManager, MGPurchaseContentsManager contentsManager,
                                    MGDatabaseManager databaseManager, MGAccountManager accountManager,
                                    NetworkConnection networkConnection, MGDownloadManager downloadManager,
                                    MGDownloadServiceManager downloadServiceManager,
                                    SyncManager syncManager, String contextUserId);

    /**
     * 実際に同期を開始するメソッド
     * syncTargetListenerのコールバックで同期処理が終了したことを通知する
     */
    public abstract void sync(SyncConfig$SyncType type, final SyncTargetBase$SyncTargetListener syncTargetListener);

    /**
     * Syncリクエスト管理インターフェースを実装するクラスを保持する
     */
    public abstract void setRequestInterface(SyncManager$SyncManagerRequestInterface syncManagerRequestInterface);

    /**
     * 同期を実行可能な状態か判断する
     * @return 実行可能であればtrue
     */
    public abstract boolean isReady();

    /**
     * 対象のSyncTypeを処理する、もしくは処理対象に含む場合に判定される
     * @return 処理対象であればtrue
     */
    public abstract boolean isSupported(SyncConfig$SyncType type);

    /**
     * wifiOnlySyncか否かを判断する
     */
    public abstract boolean isWifiOnly();

    /**
     * 処理を途中でキャンセルできるか否かを返す。
     * @return キャンセルできればtrue
     */
    public abstract boolean isCancelable();

    /**
     * 処理結果の通知優先順位を返す。
     * @return 優先順位を表す数値
     */
    public abstract int getPriority();

    /**
     * 排他的に実行すべきか否かを返す
     */
    public abstract boolean isExclusive();

    /**
     * リトライ回数
     * @return リトライ回数
     */
    public abstract int getRetryCount();

    /**
     * 最大リトライ回数
     * @return 最大リトライ回数
     */
    public abstract int getMaxRetries();

    /**
     * 常に実行すべきか否かを返す
     */
    public abstract boolean isAlwaysRun();
}
