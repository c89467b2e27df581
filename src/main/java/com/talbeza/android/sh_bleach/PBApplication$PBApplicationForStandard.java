/*
 * Builds and links the application's managers for the main process and keeps the pending-data and
 * busy state that PBApplication forwards to. onInitialize returns early unless the user is the
 * device owner and the current pid belongs to the process named after the package. Otherwise it
 * creates each manager, cross-links them by field assignments, restores an interrupted download,
 * starts sync, registers shelf observers, starts the download service, resumes an interrupted
 * sign-in or sign-out and then connects, possibly after EULA agreement. Getters return null until
 * that has run, or for good if it returned early.
 */
package com.talbeza.android.sh_bleach;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talbeza.android.sh_bleach.bookshelf.BookshelfDB;
import com.talbeza.android.sh_bleach.common.DebugUtils;
import com.talbeza.android.sh_bleach.common.DebugWindow;
import com.talbeza.android.sh_bleach.common.MGAccountManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGDatabaseManager;
import com.talbeza.android.sh_bleach.common.MGDownloadManager;
import com.talbeza.android.sh_bleach.common.MGDownloadService;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.MGTaskManager;
import com.talbeza.android.sh_bleach.common.NetworkConnection;
import com.talbeza.android.sh_bleach.common.StorageManager;
import com.talbeza.android.sh_bleach.gcm.GCMManager;
import com.talbeza.android.sh_bleach.inapp_billing.BillingManager;
import com.talbeza.android.sh_bleach.news.RSSItemCache;
import com.talbeza.android.sh_bleach.preference.AccountAuthEventObserver;
import com.talbeza.android.sh_bleach.preference.AccountAuthEventObserver$ProcessState;
import com.talbeza.android.sh_bleach.preference.PublisPreferenceManager;
import com.talbeza.android.sh_bleach.sync.SyncManager;
import com.talbeza.android.sh_bleach.sync.SyncManager$2;
import com.talbeza.android.sh_bleach.util.EulaTools;
import com.talbeza.android.util.MultipleUsersUtils;
import com.talbeza.android.util.TextToSpeechManager;

class PBApplication$PBApplicationForStandard
            implements IPBApplication {
        private final PBApplication pbApplication;

        final PBApplication application;

        /**
         * PBApplication.onCreate passes itself for both; pbApplication is the Context handed to
         * managers, while application supplies system services, package info, receivers and the
         * device ids.
         */
        PBApplication$PBApplicationForStandard(PBApplication application, PBApplication pbApplication) {
            this.application = application;
            this.desktopUserId = null;
            this.busy = false;
            this.gcmManager = null;
            this.receiver = null;
            this.pbApplication = pbApplication;
        }

        /**
         * Package-private so the observers $1, $4 and $5 can read this and the other non-private
         * manager fields directly.
         */
        MGDatabaseManager databaseManager;

        @Override
        public final MGDatabaseManager getDatabaseManager() {
            return this.databaseManager;
        }

        /**
         * Holds the string from setPendingData until takePendingData hands it out once and clears
         * it; a second set before a take overwrites the first.
         */
        private String desktopUserId;

        @Override
        public final synchronized void setPendingData(String data) {
            this.desktopUserId = data;
        }

        private MGFileManager fileManager;

        @Override
        public final MGFileManager getFileManager() {
            return this.fileManager;
        }

        private MGDownloadServiceManager downloadServiceManager;

        @Override
        public final MGDownloadServiceManager getDownloadServiceManager() {
            return this.downloadServiceManager;
        }

        MGPurchaseContentsManager purchaseContentsManager;
        private boolean busy;

        @Override
        public final MGPurchaseContentsManager getPurchaseContentsManager() {
            return this.purchaseContentsManager;
        }

        NetworkConnection networkConnection;

        @Override
        public final NetworkConnection getNetworkConnection() {
            return this.networkConnection;
        }

        private MGDownloadManager downloadManager;

        @Override
        public final MGDownloadManager getDownloadManager() {
            return this.downloadManager;
        }

        private MGAccountManager accountManager;

        @Override
        public final MGAccountManager getAccountManager() {
            return this.accountManager;
        }

        private MGTaskManager taskManager;

        @Override
        public final MGTaskManager getTaskManager() {
            return this.taskManager;
        }

        /** BillingManager クラス */
        private BillingManager billingManager;

        @Override
        public final BillingManager getBillingManager() {
            return this.billingManager;
        }

        SyncManager syncManager;

        @Override
        public final SyncManager getSyncManager() {
            return this.syncManager;
        }

        private GCMManager gcmManager;

        @Override
        public final GCMManager getGCMManager() {
            return this.gcmManager;
        }


        @Override
        public final void onInitialize() {

            // Secondary users get no managers at all, so every getter keeps returning null for
            // them.
            if (MultipleUsersUtils.isOwnerUser(pbApplication) == false) {
                return;
            }

            // メインプロセスで動作している場合のみ初期化する
            ActivityManager activityManager = (ActivityManager)this.application.getSystemService(Context.ACTIVITY_SERVICE);
            // Counted as background until a running process entry matches both this pid and the
            // package's own process name; a process such as the ":gcm" one, or one missing from
            // the list, stops here.
            boolean onBackGroundProcess = true;
            for (ActivityManager.RunningAppProcessInfo app : activityManager.getRunningAppProcesses()) {
                if (app.pid == android.os.Process.myPid() && app.processName.equals("com.talbeza.android.sh_bleach")) {
                    onBackGroundProcess = false;
                    break;
                }
            }
            if (onBackGroundProcess) {
                return;
            }

            System.load("/data/data/com.talbeza.android.sh_bleach/lib/libmgv.so");

            // データやファイルの保存先を決定する
            StorageManager.initStoragePaths(pbApplication);

            // プリファレンス設定を初期化する
            PublisPreferenceManager.init(pbApplication);

            // Managers are first constructed independently; the links between them are set
            // afterwards by field assignments and initialize calls further down.
            this.databaseManager = new MGDatabaseManager(pbApplication);
            this.fileManager = new MGFileManager(pbApplication, this.application.getDid(), this.application.getExtendDid());
            this.downloadServiceManager = new MGDownloadServiceManager(pbApplication, this.application.getDid());
            this.purchaseContentsManager = new MGPurchaseContentsManager(pbApplication, this.application.getDid());
            this.networkConnection = new NetworkConnection(pbApplication, this.application.getDid());
            this.downloadManager = new MGDownloadManager(pbApplication, this.application.getDid());
            this.accountManager = new MGAccountManager(pbApplication, this.application.getDid());
            this.taskManager = new MGTaskManager(pbApplication, this.application.getDid(), this.application.getExtendDid());
            this.billingManager = new BillingManager(pbApplication);
            this.syncManager = new SyncManager(pbApplication);
            String did = this.application.getDid();
            // The GCM manager gets the same database, connection and account manager instances as
            // everything else, and its network observer is registered on that shared connection.
            this.gcmManager = new GCMManager(pbApplication, this.databaseManager, did);
            this.gcmManager.networkConnection = this.networkConnection;
            this.gcmManager.accountManager = this.accountManager;
            this.gcmManager.networkConnection.addObserver(this.gcmManager.networkObserver);

            // DBとFileManagerを接続
            MGConnectionManager.setDatabase(databaseManager);
            this.fileManager.databaseManager = this.databaseManager;

            // ファイルマネージャのストレージを更新
            this.fileManager.updateStorage(true);

            // TaskManagerに各マネージャを設定する
            this.taskManager.fileManager = this.fileManager;
            this.taskManager.downloadManager = this.downloadManager;
            this.taskManager.databaseManager = this.databaseManager;

            // DownloadManagerに各マネージャを設定する
            this.downloadManager.fileManager = this.fileManager;
            this.downloadManager.databaseManager = this.databaseManager;
            this.downloadManager.purchaseContentsManager = this.purchaseContentsManager;
            this.downloadManager.taskManager = this.taskManager;
            this.downloadManager.accountManager = this.accountManager;
            this.downloadManager.downloadServiceManager = this.downloadServiceManager;
            this.downloadManager.networkConnection = this.networkConnection;

            // Every other manager is passed to initialize at once rather than field by field.
            this.purchaseContentsManager.initialize(
                    this.databaseManager,
                    this.fileManager,
                    this.downloadManager,
                    this.taskManager,
                    this.accountManager,
                    this.billingManager,
                    this.syncManager,
                    this.networkConnection
            );
            // DatabaseManagerとContentsManagerをつなぐ
            this.databaseManager.contentsManager = this.purchaseContentsManager;

            // 本棚新構造用のContentsListの読み込み先を決める。
            String contentsListReadTarget = this.databaseManager.getPreference("CONTENT_LIST_READ_TARGET");
            // A missing preference or the value CONTENTS_LIST selects CONTENTS_LIST; any other
            // stored value, for example CONTENTS_LIST2, selects CONTENTS_LIST2.
            this.databaseManager.contentsTableFlag = (contentsListReadTarget == null || contentsListReadTarget.equals("CONTENTS_LIST")) ? "CONTENTS_LIST" : "CONTENTS_LIST2";
            // Runs after contentsTableFlag is chosen, so the flag is already set when bookshelf
            // setup starts.
            BookshelfDB.initialize(pbApplication, this.databaseManager, this.purchaseContentsManager, this.networkConnection);

            // AccountManagerのObserverを設定
            this.accountManager.databaseManager = this.databaseManager;
            this.accountManager.taskManager = this.taskManager;
            // Two observers are added to the account manager: one for dialogs and one for sign-in
            // and sign-out events.
            this.accountManager.addObserver(new DialogDisplayInterpreter(pbApplication));
            this.accountManager.addObserver(new AccountAuthEventObserver(pbApplication, this.networkConnection, this.syncManager, this.purchaseContentsManager));

            // 以前保存したcookieをクリアする
            MGConnectionManager.clearCookies();

            // ダウンロード中に終了していた場合の対応
            this.downloadServiceManager.contentsManager = this.purchaseContentsManager;
            this.downloadServiceManager.databaseManager = this.databaseManager;
            this.downloadServiceManager.fileManager = this.fileManager;

            // Only the stored value "T" triggers recovery; null or any other value skips it.
            String isDownloading = this.downloadServiceManager.databaseManager.getPreference("IS_DOWNLOADING");
            if (isDownloading != null && isDownloading.equals("T") == true) {
                synchronized (this.downloadServiceManager.lock) {
                    // requestCount is written under the download-service lock so the check below
                    // reads it under the same lock.
                    this.downloadServiceManager.requestCount = 1;
                }
                synchronized (this.downloadServiceManager.lock) {
                    if (this.downloadServiceManager.requestCount > 0) {
                        synchronized (this.downloadServiceManager.lock) {
                            // ServiceをBINDする
                            this.downloadServiceManager.bindDownloadService();
                            // If binding has not produced a service reference yet, a start request
                            // is queued instead; otherwise the bound service refreshes its
                            // contents list.
                            if (this.downloadServiceManager.downloadService == null) {
                                // サービスにコマンドが送れなかった場合サービス起動を試みる
                                this.downloadServiceManager.enqueueDownloadRequest(3, null, false, false);
                            } else {
                                this.downloadServiceManager.refreshContentsList();
                            }
                        }
                    }
                }
            }

            // The connection receives its account and purchase managers only after the download
            // recovery step.
            this.networkConnection.accountManager = this.accountManager;
            this.networkConnection.purchaseManager = this.purchaseContentsManager;

            // 内部状態を初期化する
            this.purchaseContentsManager.initializeState();

            if (!(this.taskManager instanceof MGTaskManager)) {
                throw new ClassCastException("passed not MGTaskManager reference");
            }
            // Billing links are set after initializeState, and the subscription handler then takes
            // the purchase manager from the billing manager.
            this.billingManager.taskManager = this.taskManager;
            this.billingManager.accountManager = this.accountManager;
            this.billingManager.purchaseContentsManager = this.purchaseContentsManager;
            // The subscription handler receives the same purchase manager that the billing manager
            // holds.
            this.billingManager.subscription.contentsManager = this.billingManager.purchaseContentsManager;

            // 同期機能初期化
            this.syncManager.purchaseContentsManager = this.purchaseContentsManager;
            this.syncManager.databaseManager = this.databaseManager;
            this.syncManager.accountManager = this.accountManager;
            this.syncManager.downloadManager = this.downloadManager;
            this.syncManager.downloadServiceManager = this.downloadServiceManager;
            this.syncManager.fileManager = this.fileManager;
            this.syncManager.networkConnection = this.networkConnection;
            // userId is the same device id from getDid that the other managers received.
            this.syncManager.userId = this.application.getDid();
            // startAllTargets runs after every field above is assigned. suspended is then
            // cleared.
            this.syncManager.startAllTargets();
            this.syncManager.suspended = false;
            // SyncManager$2 observes purchase-contents changes until the start-up sync is done.
            if (!this.syncManager.startUpDone) {
                this.syncManager.purchaseContentsManager.addObserver(new SyncManager$2(this.syncManager));
            }
            // ダウンロード・購入・同期の結果を本棚に反映する
            PBApplication$PBApplicationForStandard$4 shelfObserver = new PBApplication$PBApplicationForStandard$4(this);
            // One observer instance is shared by both managers, since $4 tells their notices apart
            // by observer type.
            this.purchaseContentsManager.addObserver(shelfObserver);
            this.downloadServiceManager.addObserver(shelfObserver);
            // Shelf updates after sync go through $5, which checks that no sync is still running.
            this.syncManager.addObserver(new PBApplication$PBApplicationForStandard$5(this));

            // ニュース通信ライブラリ初期化
            RSSItemCache.init(networkConnection, databaseManager);

            // ダウンロードサービスを開始する
            pbApplication.startService(
                    MGDownloadService.createIntent(pbApplication));

            // 中断されたサインイン/サインアウト処理に対応する
            AccountAuthEventObserver accountAuthEventObserver = new AccountAuthEventObserver(pbApplication, networkConnection, this.syncManager, this.purchaseContentsManager);
            // The saved process state decides whether an interrupted sign-in or sign-out resumes;
            // any other state does nothing, and a fresh observer instance, separate from the one
            // registered above, runs the resumed step.
            AccountAuthEventObserver$ProcessState state = AccountAuthEventObserver.getProcessState();
            if (state == AccountAuthEventObserver$ProcessState.STARTED_SIGNIN_PROCESS) {
                // 予約された開始処理を続行する
                accountAuthEventObserver.signIn();
            } else if (state == AccountAuthEventObserver$ProcessState.STARTED_SIGNOUT_PROCESS) {
                // 予約された終了処理を続行する
                accountAuthEventObserver.signOut();
            }

            // AndroidManifest.xmlのapplication要素において、android:debuggableの値を返す
            boolean isDebuggable = false;
            try {
                int flags = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo.flags;
                // The debuggable bit is tested by masking: flags 0x6 masked with FLAG_DEBUGGABLE
                // (0x2) give 0x2, so isDebuggable becomes true; flags 0x4 give 0 and false.
                isDebuggable = (ApplicationInfo.FLAG_DEBUGGABLE == (flags & ApplicationInfo.FLAG_DEBUGGABLE));
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package counts as not debuggable and is logged under the PUBLIS tag.
                isDebuggable = false;

                Log.e("PUBLIS", e.toString());
            }
            if (isDebuggable != false) {
                // The debug window is created only in debuggable builds, after all managers it
                // receives exist.
                DebugUtils.enable();
                DebugWindow.create(pbApplication, this.purchaseContentsManager, this.networkConnection, this.syncManager, this.accountManager);
            }

            // 通信中フラグを false に戻す
            this.networkConnection.connecting = false;

            // Nothing connects while storage is not ready; if the EULA is still required,
            // connection waits for the $1 observer, otherwise it starts at once.
            if (MGFileManager.isStorageReady()) {
                if (EulaTools.isEulaRequired(pbApplication, this.databaseManager)) {
                    // EULA の同意通知を受けてから接続する
                    EulaTools eula = EulaTools.getInstance();
                    eula.addObserver(new PBApplication$PBApplicationForStandard$1(this, eula));
                } else {
                    this.networkConnection.connect();
                }
            }
        }

        @Override
        public final void onTerminate() {
            MGPurchaseContentsManager.emptyHook();
            NetworkConnection connection = this.networkConnection;
            // networkConnection is null when onInitialize returned early; the flag is cleared
            // after unregistering so a second onTerminate does not unregister the receiver again.
            if (connection != null && connection.receiverRegistered) {
                connection.context.getApplicationContext().unregisterReceiver(connection.connectivityReceiver);
                connection.receiverRegistered = false;
            }
            // Clears the database that onInitialize handed to MGConnectionManager.setDatabase.
            MGConnectionManager.clearDatabase();

            TextToSpeechManager.getInstance().shutdown();
            if (this.receiver != null) {
                this.application.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        }


        @Override
        public final synchronized String takePendingData() {
            // Returns the stored string once; a second call without a new setPendingData returns
            // null.
            String data = this.desktopUserId;
            this.desktopUserId = null;
            return data;
        }

        @Override
        public final synchronized void markBusy() {
            // busy is guarded by this object's lock, and isBusy returns it.
            this.busy = true;
        }

        @Override
        public final synchronized void clearBusy() {
            // Uses the same monitor as markBusy and isBusy, so a reader sees the latest write.
            this.busy = false;
        }

        @Override
        public final synchronized boolean isBusy() {
            return this.busy;
        }

        private BroadcastReceiver receiver;
    
    }
